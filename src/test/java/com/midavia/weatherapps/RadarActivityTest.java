package com.midavia.weatherapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import app.weather.icons.WeatherDataRepository;
import testsupport.Wait;

/** The radar screen (job G1), opened from the radar section of a city's page. */
@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

    private RadarActivity radar;

    @After
    public void restore() {
        System.clearProperty("stub.server");
    }

    private String label(int id) {
        return ((TextView) radar.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheCityWithThirteenHourlyFramesThatPlayPauseAndWrap() throws Exception {
        // Nothing listens on port 1, so each frame's availability probe fails at once.
        System.setProperty("stub.server", "http://localhost:1");
        WeatherDataObject city = new WeatherDataObject();
        city.setCity("London");
        city.setLat(51.5);
        city.setLng(-0.12);
        city.setLastRefeshed(String.valueOf(System.currentTimeMillis()));
        WeatherDataRepository.getInstance(RuntimeEnvironment.getApplication()).setWeatherDataList(new ArrayList<>(Collections.singletonList(city)));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.radar_section).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        while (opened.getComponent() == null || !opened.getComponent().getClassName().equals(RadarActivity.class.getName())) {
            opened = shadowOf(home).getNextStartedActivity();
        }
        radar = Robolectric.buildActivity(RadarActivity.class, opened).setup().get();
        Wait.until("13 radar frames", () -> radar.overlays != null && radar.overlays.size() >= 13);

        CameraPosition camera = ReflectionHelpers.getField(ReflectionHelpers.getField(radar, "map"), "camera");
        assertEquals(51.5, camera.target.latitude, 1e-4);
        assertEquals(-0.12, camera.target.longitude, 1e-4);
        long newest = (Long) radar.timestamps.get(12);
        assertEquals(13, radar.overlays.size());
        assertEquals(Utilities.getPastTimestamp(0).longValue(), newest);
        assertEquals(12 * 3600000L, newest - (Long) radar.timestamps.get(0));
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a");
        String first = time.format(new Date((Long) radar.timestamps.get(0)));
        String second = time.format(new Date((Long) radar.timestamps.get(1)));
        assertEquals(first, label(R.id.startTimeText));
        assertEquals(time.format(new Date(newest)), label(R.id.endTimeText));

        // Previous wraps below the oldest frame to the newest, next from the newest to the oldest.
        radar.findViewById(R.id.prevButton).performClick();
        assertEquals(12, ((SeekBar) radar.findViewById(R.id.timeSeekBar)).getProgress());
        radar.findViewById(R.id.nextButton).performClick();
        assertEquals(first, label(R.id.currentTimeText));

        // Play shows the frames one a second from the oldest; pause stops there.
        radar.findViewById(R.id.playButton).performClick();
        assertEquals(first, label(R.id.currentTimeText));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(second, label(R.id.currentTimeText));
        radar.findViewById(R.id.playButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(second, label(R.id.currentTimeText));

        radar.findViewById(R.id.leftHeaderArrow).performClick();
        assertTrue(radar.isFinishing());
    }
}
