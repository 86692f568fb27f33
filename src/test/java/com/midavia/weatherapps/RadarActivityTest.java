/*
 * Drives the radar screen in Robolectric. Frames are fetched in the background from a server
 * address read from the stub.server system property. The tests check the activity's overlays,
 * timestamps and frameIndex fields, and read the map object's fields by reflection. One test uses
 * a port where nothing listens. Two hold every connection open on a local socket. The last builds
 * the screen without setup and taps its buttons early.
 */
package com.midavia.weatherapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.ui.home.HomeActivity;
import com.midavia.weatherapps.utils.Utilities;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.weather.icons.WeatherDataRepository;
import testsupport.Wait;

/** The radar screen, opened from the radar section of a city's page. */
@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

    private RadarActivity radar;

    @After
    public void restore() {
        // System properties are process-wide, so the server address is cleared to keep it from
        // leaking into the next test.
        System.clearProperty("stub.server");
    }

    private String label(int id) {
        return ((TextView) radar.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheCityWithThirteenHourlyFramesThatPlayPauseAndWrap() throws Exception {
        // Nothing listens on port 1, so each frame's availability probe fails at once.
        System.setProperty("stub.server", "http://localhost:1");
        // Seeds the repository with one city so that home has a page with a radar section to tap;
        // its coordinates are what the map must centre on.
        WeatherDataObject city = new WeatherDataObject();
        city.setCity("London");
        city.setLat(51.5);
        city.setLng(-0.12);
        city.setLastRefeshed(String.valueOf(System.currentTimeMillis()));
        WeatherDataRepository.getInstance(RuntimeEnvironment.getApplication()).setWeatherDataList(new ArrayList<>(Collections.singletonList(city)));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.radar_section).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        // Takes started intents one by one until one targets RadarActivity, skipping intents with
        // no component.
        while (opened.getComponent() == null || !opened.getComponent().getClassName().equals(RadarActivity.class.getName())) {
            opened = shadowOf(home).getNextStartedActivity();
        }
        ActivityController<RadarActivity> controller = Robolectric.buildActivity(RadarActivity.class, opened).setup();
        radar = controller.get();
        // Frames arrive asynchronously, so the test polls until at least 13 overlays exist.
        Wait.until("13 radar frames", () -> radar.overlays != null && radar.overlays.size() >= 13);

        // Reads the camera stored on the activity's private map field to check that it centred on
        // the city.
        CameraPosition camera = ReflectionHelpers.getField(ReflectionHelpers.getField(radar, "map"), "camera");
        assertEquals(51.5, camera.target.latitude, 1e-4);
        assertEquals(-0.12, camera.target.longitude, 1e-4);
        // There are thirteen hourly frames. Index 12 is the newest, at getPastTimestamp(0), and
        // index 0 is 12 × 3,600,000 = 43,200,000 ms earlier.
        long newest = (Long) radar.timestamps.get(12);
        assertEquals(13, radar.overlays.size());
        assertEquals(Utilities.getPastTimestamp(0).longValue(), newest);
        assertEquals(12 * 3600000L, newest - (Long) radar.timestamps.get(0));
        // The labels use 12-hour time with AM/PM, so the expected strings are built with the same
        // pattern.
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a");
        String first = time.format(new Date((Long) radar.timestamps.get(0)));
        String second = time.format(new Date((Long) radar.timestamps.get(1)));
        assertEquals(first, label(R.id.startTimeText));
        assertEquals(time.format(new Date(newest)), label(R.id.endTimeText));

        // Previous wraps below the oldest frame to the newest, next from the newest to the oldest.
        radar.findViewById(R.id.prevButton).performClick();
        // Progress 12 is the last of the 13 seekbar positions, 0 to 12.
        assertEquals(12, ((SeekBar) radar.findViewById(R.id.timeSeekBar)).getProgress());
        radar.findViewById(R.id.nextButton).performClick();
        assertEquals(first, label(R.id.currentTimeText));

        // Play shows the frames one a second from the oldest; pause stops there.
        radar.findViewById(R.id.playButton).performClick();
        // Pressing play shows the oldest frame at once, and the first step comes only after one
        // second of looper time.
        assertEquals(first, label(R.id.currentTimeText));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(second, label(R.id.currentTimeText));
        radar.findViewById(R.id.playButton).performClick();
        // Three idle seconds after pause leave the label unchanged, so no step is still scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(second, label(R.id.currentTimeText));

        // Closed while playing, the screen takes no more steps.
        radar.findViewById(R.id.playButton).performClick();
        radar.findViewById(R.id.leftHeaderArrow).performClick();
        assertTrue(radar.isFinishing());
        controller.destroy();
        // Play at the step above reset the label to the oldest frame. If a step survived destroy,
        // these three seconds would have moved it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(first, label(R.id.currentTimeText));
    }

    /** The screen on a radar server that holds every request until it is closed. */
    private ActivityController<RadarActivity> openOnHeldServer(ServerSocket held) {
        // The held socket accepts connections into its backlog but never answers, so each fetch
        // stays pending until the socket is closed.
        System.setProperty("stub.server", "http://127.0.0.1:" + held.getLocalPort());
        // Coordinates go straight into the intent as float extras, without going through home.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadarActivity.class).putExtra("lat", 51.5f).putExtra("lng", -0.12f);
        ActivityController<RadarActivity> controller = Robolectric.buildActivity(RadarActivity.class, intent).setup();
        radar = controller.get();
        return controller;
    }

    /** Until every fetch started so far has ended and handed its frame over. */
    private static void fetchesDone() throws InterruptedException {
        // The serial executor runs tasks in the order they were queued, so once this marker task
        // runs, every task queued before it has ended.
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        Wait.until("the frame fetches done", done::get);
    }

    @Test
    public void framesAskedForWhileLoadingAreAddedOnceAndPlayedByOneChain() throws Exception {
        // Port 0 picks a free port, and closing the socket at the end of the try block ends every
        // held fetch.
        try (ServerSocket held = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            openOnHeldServer(held);
            // Next, play, pause and play again while the first frames still load.
            radar.findViewById(R.id.nextButton).performClick();
            radar.findViewById(R.id.playButton).performClick();
            radar.findViewById(R.id.playButton).performClick();
            radar.findViewById(R.id.playButton).performClick();
        }
        // Waits for the fetches to end so that the overlay count is final.
        fetchesDone();
        List<?> onMap = ReflectionHelpers.getField(ReflectionHelpers.getField(radar, "map"), "tileOverlays");
        // Exactly 13 tile overlays, despite a next tap and three play taps during loading.
        assertEquals(13, onMap.size());
        // Play, pause and play leave playback on. One second later, one chain has stepped once, to
        // frame 1; two chains would have stepped to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ((SeekBar) radar.findViewById(R.id.timeSeekBar)).getProgress());
        assertEquals(new SimpleDateFormat("hh:mm a").format(new Date((Long) radar.timestamps.get(1))), label(R.id.currentTimeText));
    }

    @Test
    public void aScreenClosedWhileItsFramesLoadTakesNoneOfThem() throws Exception {
        try (ServerSocket held = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            ActivityController<RadarActivity> controller = openOnHeldServer(held);
            radar.findViewById(R.id.playButton).performClick();
            // The screen is finished and destroyed while its fetches are still held, before any
            // frame has arrived.
            radar.finish();
            controller.destroy();
        }
        fetchesDone();
        // After the fetches end, the destroyed screen holds no overlays and frameIndex is still 0.
        assertTrue(radar.overlays.isEmpty());
        assertEquals(0, radar.frameIndex);
    }

    @Test
    public void buttonsTappedBeforeTheMapIsReadyWaitForIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadarActivity.class);
        // Only create() runs, so the later lifecycle steps have not happened when the buttons are
        // tapped.
        radar = Robolectric.buildActivity(RadarActivity.class, intent).create().get();
        radar.findViewById(R.id.nextButton).performClick();
        radar.findViewById(R.id.prevButton).performClick();
        radar.findViewById(R.id.playButton).performClick();
        // frameIndex still at -1 shows that none of the three taps moved to a frame.
        assertEquals(-1, radar.frameIndex);
    }
}
