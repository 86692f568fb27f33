package com.midavia.weatherapps.utils;

import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.midavia.weatherapps.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import geocoding.GeoResult;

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

    /** A warning log line of the app, under the caller's tag. */
    public static void logWarning(Context context, String tag, String message) {
        Log.w(tag, message);
    }

    /** A debug log line of the app, under the caller's tag. */
    public static void log(Context context, String tag, String message) {
        Log.d(tag, message);
    }

    /** An analytics event named by the tag, carrying the message. */
    public static void logEvent(Context context, String tag, String message) {
        Log.i(tag, message);
        Bundle params = new Bundle();
        params.putString("message", message);
        FirebaseAnalytics.getInstance(context).logEvent(tag, params);
    }

    private static Geocoder geocoder;

    /** The app's one Geocoder, which reverseGeocode and forwardGeocode both ask. */
    public static synchronized Geocoder getGeocoder(Context context) {
        if (geocoder == null) {
            geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
        }
        return geocoder;
    }

    /** Receives reverseGeocode's answer, on the main thread. */
    public interface RefreshWeatherResultListener {
        void onResult(GeoResult result);
    }

    /**
     * Looks up the city at lat/lng with Android's Geocoder on a background thread and hands the
     * GeoResult to the listener on the main thread.
     */
    public static void reverseGeocode(Context context, double lat, double lng, RefreshWeatherResultListener listener) {
        Context appContext = context.getApplicationContext();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            GeoResult result;
            String unknown = appContext.getString(R.string.unknown_location);
            if (!Geocoder.isPresent()) {
                result = new GeoResult(3, unknown, new Exception("no geocoder on this device"));
            } else {
                try {
                    List<Address> addresses = getGeocoder(appContext).getFromLocation(lat, lng, 1);
                    String city = null;
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
                    }
                    result = city != null ? new GeoResult(1, city, null)
                            : new GeoResult(2, unknown, new Exception(String.format(Locale.US, "no city at %f,%f", lat, lng)));
                } catch (Exception e) {
                    result = new GeoResult(4, unknown, e);
                }
            }
            GeoResult answer = result;
            mainHandler.post(() -> listener.onResult(answer));
        }).start();
    }

    /**
     * Looks up a city by name with Android's Geocoder and hands the GeoResult to the listener on the
     * main thread: status 1 with the city and its coordinates, 2 when no place has that name, 3 when
     * the device has no geocoder, 4 when the lookup failed.
     */
    public static void forwardGeocode(Context context, String name, RefreshWeatherResultListener listener) {
        Context appContext = context.getApplicationContext();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        String unknown = appContext.getString(R.string.unknown_location);
        if (!Geocoder.isPresent()) {
            mainHandler.post(() -> listener.onResult(new GeoResult(3, unknown, new Exception("no geocoder on this device"))));
            return;
        }
        Geocoder geocoder = getGeocoder(appContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    mainHandler.post(() -> listener.onResult(namedCity(addresses, name, unknown)));
                }

                @Override
                public void onError(String message) {
                    mainHandler.post(() -> listener.onResult(new GeoResult(4, unknown, new Exception(message))));
                }
            });
        } else {
            new Thread(() -> {
                GeoResult result;
                try {
                    result = namedCity(geocoder.getFromLocationName(name, 1), name, unknown);
                } catch (Exception e) {
                    result = new GeoResult(4, unknown, e);
                }
                GeoResult answer = result;
                mainHandler.post(() -> listener.onResult(answer));
            }).start();
        }
    }

    /** The first address found for name; its locality names it, else the name searched. */
    private static GeoResult namedCity(List<Address> addresses, String name, String unknown) {
        if (addresses == null || addresses.isEmpty()) {
            return new GeoResult(2, unknown, new Exception("no place named " + name));
        }
        Address address = addresses.get(0);
        String city = address.getLocality() != null ? address.getLocality() : name;
        return new GeoResult(city, address.getLatitude(), address.getLongitude());
    }

    /** A log line that is also kept as a breadcrumb in the crash reports' log. */
    public static void logBreadcrumb(Context context, String tag, String message) {
        Log.i(tag, message);
        app.core.CrashReporter.logFormatted(Log.INFO, tag, message);
    }

    /**
     * Opens a mail to the help address about a topic such as "(Radar)": the subject names the app,
     * the user's support id and the topic.
     */
    public static void openHelp(String topic, android.app.Activity activity) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SENDTO,
                android.net.Uri.parse("mailto:help@mail.example"));
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(Locale.US, "%s Help! - %s %s",
                activity.getString(R.string.app_name), getUserId(activity), topic));
        activity.startActivity(android.content.Intent.createChooser(intent, null));
    }

    /** Density-independent pixels to pixels on this device's screen. */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Shows the message as a toast, a long one when longDuration. */
    public static void showMessage(Context context, String message, boolean longDuration) {
        android.widget.Toast.makeText(context, message,
                longDuration ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens a mail composer to the support address: the app name and user id in the subject, the
     * message as the body. Without a mail app, a toast says so.
     */
    public static void sendFeedback(String message, android.app.Activity activity) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:"));
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"help@mail.example"});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " Feedback - " + getUserId(activity));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            showMessage(activity, "No mail app found", false);
        }
    }

    /** Logs that the user is writing to support (a mail link on a help page). */
    public static void prepareSupportRequest(android.app.Activity activity) {
        FirebaseAnalytics.getInstance(activity).logEvent("support_request", null);
    }
}
