/*
 * Gets one location fix from the fused location provider, with a timeout. start() stores the
 * listener, requests balanced-power updates on the main looper and posts a 7-second timeout on a
 * main-thread handler. The first location delivered is stored as the last location and passed to
 * the listener; updates then stop and the timeout is removed. If the timeout runs first, it stops
 * updates and calls onTimeout instead. Helpers also check whether the GPS or network provider is
 * on and show a dialog that leads to the system location settings.
 */
package com.midavia.weatherapps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.CrashReporter;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class GPSTracker {

    /**
     * Volatile so a listener set on one thread is seen by the callback and the timeout task; only
     * the listener from the latest start() is called.
     */
    private volatile GpsListener listener;
    private volatile Location lastLocation;
    /**
     * Both stay null until the first start(), which is why every removal first checks them.
     */
    private Handler handler = null;
    private Runnable timeoutTask = null;

    private static volatile GPSTracker instance;

    public interface GpsListener {
        void onLocation(@Nullable Location location);
        void onTimeout();
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance. Only the first caller's context builds the client; contexts passed later are
     * ignored.
     */
    public static GPSTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (GPSTracker.class) {
                if (instance == null) {
                    instance = new GPSTracker(context);
                }
            }
        }
        return instance;
    }
    private final FusedLocationProviderClient locationClient;
    private final LocationCallback locationCallback;

    /**
     * Builds the client and the callback but requests no updates; that only happens in start().
     * The constructor is public, so extra instances beside the shared one can be made.
     */
    public GPSTracker(Context context) {
        locationClient = LocationServices.getFusedLocationProviderClient(context);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                FirebaseCrashlytics.getInstance().log("GPS_TRACKER onLocationResult fired");
                if (locationResult == null) {
                    FirebaseCrashlytics.getInstance().log("GPS_TRACKER locationResult is null");
                }
                else {
                    FirebaseCrashlytics.getInstance().log("GPS_TRACKER locationResult returned location count:" + locationResult.getLocations().size());
                }

                // Only the first location in the batch is used: it is stored and sent, updates
                // stop, the timeout is removed and the loop breaks. A null entry is still sent to
                // the listener as null.
                for (Location location : locationResult.getLocations()) {
                    if (location == null) {
                        FirebaseCrashlytics.getInstance().log("GPS_TRACKER ->location is null");
                    }
                    else {
                        FirebaseCrashlytics.getInstance().log("GPS_TRACKER -> location is good");
                    }
                    lastLocation = location;
                    if (listener != null) listener.onLocation(location);
                    FirebaseCrashlytics.getInstance().log("GPS_TRACKER onLocationSuccess called");
                    // Remove location updates and the timeout task
                    stopLocationUpdates();
                    // Without this removal the timeout would still run later, stopping updates
                    // again and calling onTimeout after a location was already delivered.
                    if (handler != null && timeoutTask != null) {
                        handler.removeCallbacks(timeoutTask);
                    }

                    break; // Only process the first location result.
                }
            }
        };
    }

    private void startLocationUpdates() {
        // Results arrive on the main looper, the same thread the timeout handler runs on, so a
        // location and the timeout never run at the same time.
        locationClient.requestLocationUpdates(createLocationRequest(),
                locationCallback,
                Looper.getMainLooper());
    }

    /**
     * Balanced power accuracy with the other LocationRequest defaults; protected, so a subclass
     * can supply its own request.
     */
    protected LocationRequest createLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return locationRequest;
    }


    /**
     * Each call replaces the listener, and only the most recently set listener is notified. It also
     * drops the previous call's pending timeout, so each call gets its full window.
     */
    public void start(final GpsListener listener) {
        this.listener = listener;
        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        startLocationUpdates();
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                // Stop updates if no location received within the time frame
                stopLocationUpdates();
                if (GPSTracker.this.listener != null) {
                    // Notify listener about the timeout
                    GPSTracker.this.listener.onTimeout();
                }
            }
        };

        // A new handler replaces the old one on every call, so the removal of the previous timeout
        // above must run before this line while the old handler is still held.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(timeoutTask, 7000); // 7 seconds
    }


    /**
     * Each provider is checked in its own try, so a failure on one is recorded and counted as off
     * without hiding the other. For example, GPS off and network on gives true.
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            CrashReporter.recordException(ex);
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            CrashReporter.recordException(ex);
        }
        return gpsEnabled || networkEnabled;
    }

    /**
     * The Settings button opens the system location-source screen; Cancel cancels the dialog.
     * Nothing reports back which one was chosen.
     */
    public void showLocationDisabledDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.location_disabled_adv));
        builder.setPositiveButton(context.getString(R.string.settings), (dialog, which) -> openLocationSettings(context, dialog, which));
        builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> cancelDialog(dialog, which));
        builder.show();
    }

    /**
     * Only the context is used, to start the system location-source settings screen.
     */
    private static void openLocationSettings(Context context, DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /** The last location delivered, or null before the first. */
    @Nullable
    public Location getLastLocation() {
        return lastLocation;
    }

    // Stop receiving location updates
    public void stopLocationUpdates() {
        // This does not remove a pending timeout, so when called from outside, onTimeout still
        // runs when the 7 seconds end.
        locationClient.removeLocationUpdates(locationCallback);
    }


}
