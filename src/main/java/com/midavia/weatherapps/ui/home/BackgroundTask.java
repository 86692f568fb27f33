package com.midavia.weatherapps.ui.home;

import android.content.Context;

/**
 * Background work that needs only a Context: brings the stored user records up to date with the
 * widgets' API usage.
 */
class BackgroundTask implements Runnable {
    private final Context context;

    BackgroundTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        HomeActivity.updateWidgetApiArrays(context);
    }
}
