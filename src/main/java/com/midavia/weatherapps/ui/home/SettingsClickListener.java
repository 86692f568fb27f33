/*
 * Passes a tap on the Settings nav button straight to the activity's openSettings.
 */
package com.midavia.weatherapps.ui.home;

import android.view.View;

/**
 * The Settings nav button.
 */
class SettingsClickListener implements View.OnClickListener {
    private final HomeActivity activity;

    SettingsClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openSettings();
    }
}
