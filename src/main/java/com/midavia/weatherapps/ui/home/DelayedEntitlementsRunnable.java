package com.midavia.weatherapps.ui.home;

import app.core.AppPrefs;
import app.weatherview.WeatherViewFragment;

/**
 * Applies the entitlements read at start to the screen once it has settled: the navigation
 * buttons, the banner and the ads of the page on screen.
 */
class DelayedEntitlementsRunnable implements Runnable {
    private final HomeActivity activity;

    DelayedEntitlementsRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        activity.updateNavigationButtons();
        if (AppPrefs.isAdFree(activity)) {
            activity.removeBannerAd();
            WeatherViewFragment page = (WeatherViewFragment) activity.pagerAdapter.getFragmentAt(activity.viewPager.getCurrentItem());
            if (page != null && page.getView() != null) {
                page.removeBakedAds();
            }
        } else if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            activity.showBannerAd();
        }
    }
}
