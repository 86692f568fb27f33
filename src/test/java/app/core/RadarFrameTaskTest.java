/*
 * Checks how Utilities.getPastTimestamp snaps a time back onto the ten-minute radar grid and how
 * RadarFrameTask builds a frame's tile URL from it. The before hook points the task at an unused
 * port and the after hook undoes that and the locale change.
 */
package app.core;

import com.midavia.weatherapps.utils.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RadarFrameTaskTest {

    private static final long TEN_MINUTES = 600000L;
    private final Locale locale = Locale.getDefault();

    @Before
    public void pointAtThisMachine() {
        // Nothing listens on port 1, so the availability probe fails at once.
        System.setProperty("stub.server", "http://localhost:1");
    }

    @After
    public void restore() {
        System.clearProperty("stub.server");
        // The first test switches the default locale to Persian, so it is put back for later
        // tests.
        Locale.setDefault(locale);
    }

    @Test
    public void pastFrameIsOnTheTenMinuteGridAndItsUrlCarriesItsSeconds() {
        long hoursBack = System.currentTimeMillis() - 12 * 3600000L;
        Long frame = Utilities.getPastTimestamp(12);
        assertEquals(0, frame % TEN_MINUTES);
        // The frame lies at or before the point twelve hours back, by less than one ten-minute
        // step.
        assertTrue(hoursBack - frame >= 0 && hoursBack - frame < TEN_MINUTES);

        // Under this locale the expected URL still uses the ASCII digits of frame / 1000, and the
        // three %d tile placeholders stay unfilled.
        Locale.setDefault(new Locale("fa", "IR"));
        String url = new RadarFrameTask("Ux", frame, null).doInBackground();
        assertEquals("http://localhost:1/v2/radar/" + frame / 1000 + "/256/%d/%d/%d/2/1_1.png", url);
    }

    @Test
    public void zeroMeansTheCurrentTenMinuteFrame() {
        long frame = Utilities.getPastTimestamp(0) / 1000;
        String url = new RadarFrameTask("Ux", 0L, null).doInBackground();
        // Either frame is accepted because the clock may pass a ten-minute boundary between the
        // two calls, making the task's frame 600 seconds later.
        assertTrue(url, url.contains("/radar/" + frame + "/") || url.contains("/radar/" + (frame + 600) + "/"));
    }
}
