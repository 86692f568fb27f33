/*
 * Marks the My Themes screen as viewed and entered in the user settings, then starts MainActivity
 * on top of the home screen.
 */
package com.midavia.weatherapps.ui.home;

import android.content.Intent;
import android.view.View;

import com.midavia.weatherapps.ui.main.MainActivity;

/**
 * The My Themes nav button: opens the build-your-own-theme screen.
 */
class MyThemesClickListener implements View.OnClickListener {
    private final HomeActivity activity;

    MyThemesClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Both flags are set before the screen opens, so they are already stored while the user is
        // on it.
        activity.userSettings.setMyThemesViewed(true);
        activity.userSettings.setEnteredThemes(true);
        activity.startActivity(new Intent(activity, MainActivity.class));
    }
}
