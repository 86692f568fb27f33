package com.midavia.weatherapps.ui.home;

/**
 * Runs off the main thread when a session ends: the API usage of the session goes to the stored
 * user records.
 */
class SessionEndTask implements Runnable {
    private final HomeActivity activity;

    SessionEndTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        HomeActivity.updateWidgetApiArrays(activity.getApplicationContext());
    }
}
