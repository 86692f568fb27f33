package com.midavia.weatherapps.ui.home;

import androidx.fragment.app.FragmentManager;

/**
 * When the last screen over the pages (the first-run overlay, settings, locations, ...) is closed,
 * the first run is over and the pages get their navigation, nav bar and banner back.
 */
class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    private final HomeActivity activity;

    BackStackListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            activity.clearFirstRun();
            activity.enableNavigation();
            activity.showHeader();
            activity.showNavigationBar();
            activity.showBannerAd();
        }
    }
}
