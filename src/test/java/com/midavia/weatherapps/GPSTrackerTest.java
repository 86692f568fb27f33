/*
 * Checks a one-shot location tracker under Robolectric. Each test starts a GPSTracker with a
 * Recorder listener, sends fake fixes through the shadow LocationManager and moves the main
 * looper's clock forward. The Recorder keeps every callback in order, so one assertion per test
 * pins both what was reported and that nothing else was. setUp grants location permissions and
 * enables both providers before every test.
 */
package com.midavia.weatherapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The one-shot fix: first location wins, else a timeout after 7 s. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GPSTrackerTest {

    private Context context;
    /**
     * Shadow of the app's LocationManager; simulateLocation on it hands a fix to the listeners
     * registered with it.
     */
    private ShadowLocationManager locationManager;

    /** Records what a GPSTracker reports, in order: a fix's latitude, or "timeout". */
    private static class Recorder implements GPSTracker.GpsListener {
        /**
         * Mixed list of a Double latitude per fix and the string "timeout" per timeout, so
         * List.of(51.5) means exactly one fix and no timeout.
         */
        final List<Object> events = new ArrayList<>();

        @Override
        public void onLocation(Location location) {
            events.add(location.getLatitude());
        }

        @Override
        public void onTimeout() {
            events.add("timeout");
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Grants both location permissions before any tracker is built, so every test runs with
        // location access allowed.
        shadowOf((Application) context).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static Location fix(double lat, double lng) {
        // Every fix is tagged NETWORK_PROVIDER and stamped with the current wall-clock time.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void advance(long seconds) {
        // Runs the main-looper tasks that fall due within the given seconds, which is what lets
        // the tracker's delayed timeout fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void firstFixIsDeliveredOnceAndNoTimeoutFollows() {
        GPSTracker tracker = new GPSTracker(context);
        Recorder recorder = new Recorder();
        tracker.start(recorder);

        locationManager.simulateLocation(fix(51.5, -0.12));
        locationManager.simulateLocation(fix(48.8, 2.35));
        // Eight seconds is past the 7 s limit, so the assertion shows that the first fix cancelled
        // the timeout and the second fix was ignored.
        advance(8);

        assertEquals(List.of(51.5), recorder.events);
    }

    @Test
    public void withheldFixTimesOutAfterSevenSecondsAndStopsListening() {
        GPSTracker tracker = new GPSTracker(context);
        Recorder recorder = new Recorder();
        tracker.start(recorder);

        // At 6 s nothing has been reported yet; the next second reaches the 7 s timeout.
        advance(6);
        assertEquals(0, recorder.events.size());
        advance(1);
        // A fix sent after the timeout must not be reported.
        locationManager.simulateLocation(fix(51.5, -0.12));
        advance(1);

        assertEquals(List.of("timeout"), recorder.events);
    }

    @Test
    public void restartGetsAFullWindow() {
        GPSTracker tracker = new GPSTracker(context);
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        tracker.start(first);
        advance(5);
        // Restarting at 5 s opens a new window ending at 12 s. The first start's 7 s timeout must
        // not reach the first listener, even though the clock reaches 10 s.
        tracker.start(second);
        advance(5);

        // At 10 s this fix falls inside the second window and goes to the second listener only.
        locationManager.simulateLocation(fix(51.5, -0.12));
        advance(8);

        assertEquals(0, first.events.size());
        assertEquals(List.of(51.5), second.events);
    }
}
