// Stand-in for play-services-location's FusedLocationProviderClient. Google Play services cannot
// give a fix here, so requests go to Android's LocationManager (GPS and network providers).
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Map<LocationCallback, List<LocationListener>> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest last known fix of the two providers, or null when neither has one.
     */
    @SuppressLint("MissingPermission")
    public Task<Location> getLastLocation() {
        Location best = null;
        try {
            for (String provider : PROVIDERS) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(best);
    }

    /**
     * Listens on the enabled providers: both for high accuracy, otherwise the network provider when
     * it is on, else GPS. Each fix reaches the callback as a one-location result on the looper given.
     * A second request with the same callback replaces the first.
     */
    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        List<String> providers = new ArrayList<>();
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (request.getPriority() != LocationRequest.PRIORITY_HIGH_ACCURACY
                && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            providers = Collections.singletonList(LocationManager.NETWORK_PROVIDER);
        }
        List<LocationListener> registered = new ArrayList<>();
        listeners.put(callback, registered);
        try {
            for (String provider : providers) {
                LocationListener listener = location -> {
                    // A fix already queued when the callback was removed is dropped.
                    if (listeners.get(callback) == registered) {
                        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                    }
                };
                locationManager.requestLocationUpdates(provider, 0L, 0f, listener, looper);
                registered.add(listener);
            }
        } catch (SecurityException e) {
            removeLocationUpdates(callback);
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        List<LocationListener> registered = listeners.remove(callback);
        if (registered != null) {
            for (LocationListener listener : registered) {
                locationManager.removeUpdates(listener);
            }
        }
        return Tasks.forResult(null);
    }
}
