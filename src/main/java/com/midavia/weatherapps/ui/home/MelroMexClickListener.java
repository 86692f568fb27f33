package com.midavia.weatherapps.ui.home;

import android.view.View;

import com.midavia.grumpycatweather.R;

import melromex.MelroMexFragment;

/**
 * The Locations nav button: opens the locations editor over the pages; closing it (back) pops it.
 */
class MelroMexClickListener implements View.OnClickListener {
    private final HomeActivity activity;

    MelroMexClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.hideNavigationBar();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.content_wrapper_layout, new MelroMexFragment())
                .addToBackStack(null)
                .commit();
    }
}
