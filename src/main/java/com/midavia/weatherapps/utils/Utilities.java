package com.midavia.weatherapps.utils;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

public abstract class Utilities {

    /** Radar frames are made every ten minutes, on the ten-minute grid of epoch time. */
    private static final long RADAR_FRAME_MILLIS = 10 * 60 * 1000L;

    /**
     * Epoch milliseconds of the radar frame hoursAgo hours before the latest one (the current
     * ten-minute frame), so every value is a frame the server has.
     */
    public static Long getPastTimestamp(int hoursAgo) {
        long now = System.currentTimeMillis();
        return now - now % RADAR_FRAME_MILLIS - hoursAgo * 3600000L;
    }

    /** Whether code is a two-letter ISO 3166 country code, as Locale.getCountry gives. */
    public static boolean checkCountry(String code) {
        return Arrays.asList(Locale.getISOCountries()).contains(code);
    }

    /**
     * The app's user id, kept in user_settings "user_id" (HomeActivity creates it on first use), or
     * "" while there is none yet.
     */
    public static String getUserId(Context context) {
        return context.getSharedPreferences("user_settings", Context.MODE_PRIVATE).getString("user_id", "");
    }

    public static void logMessage(Context context, String tag, String message) {
        Log.i(tag, message);
    }
}
