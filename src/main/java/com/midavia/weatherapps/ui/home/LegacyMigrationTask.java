package com.midavia.weatherapps.ui.home;

import app.weather.icons.WeatherDataRepository;

import app.core.CrashReporter;

/**
 * Upgrade step for installs from version 157 or older, run off the main thread: the saved
 * locations are written again in the current store's format.
 */
class LegacyMigrationTask implements Runnable {
    private final HomeActivity activity;

    LegacyMigrationTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            WeatherDataRepository.getInstance(activity.getApplicationContext()).saveWeatherDataList();
        } catch (Exception ex) {
            CrashReporter.recordException(ex);
        }
    }
}
