package com.midavia.weatherapps.ui.home;

import com.midavia.weatherapps.ThemeConfigStore;

/**
 * First start: loads the theme configuration the wallpapers are picked from, off the main
 * thread.
 */
class ConfigSyncRunnable implements Runnable {
    private final HomeActivity activity;

    ConfigSyncRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ThemeConfigStore.getInstance(activity).refreshThemes();
    }
}
