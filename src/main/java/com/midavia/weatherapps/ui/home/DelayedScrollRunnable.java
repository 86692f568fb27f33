package com.midavia.weatherapps.ui.home;

import app.weatherview.WeatherViewFragment;

/**
 * Ends the data-section hint: the page scrolls back to the top, navigation comes back and the
 * hint is not shown again.
 */
class DelayedScrollRunnable implements Runnable {
    private final HomeActivity activity;

    DelayedScrollRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        WeatherViewFragment page = (WeatherViewFragment) activity.pagerAdapter.getFragmentAt(activity.viewPager.getCurrentItem());
        if (page != null && page.mainScrollView != null) {
            page.mainScrollView.smoothScrollTo(0, 0);
        }
        activity.userSettings.setDataScrolled(true);
        activity.enableNavigation();
        activity.showNavigationBar();
        activity.showBannerAd();
    }
}
