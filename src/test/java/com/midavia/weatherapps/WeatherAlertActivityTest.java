/*
 * Starts WeatherAlertActivity with two alerts in its "alerts" extra and lays out its RecyclerView
 * at a fixed size. It then checks the rows that were bound, including the second row's title and
 * description, and that the close button finishes the screen.
 */
package com.midavia.weatherapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.alerts.WeatherAlert;

/** The alert list, started as HomeActivity.showWeatherAlerts starts it. */
@RunWith(RobolectricTestRunner.class)
public class WeatherAlertActivityTest {

    @Test
    public void listsThePassedAlertsAndCloses() {
        // Both alerts share a start of 0, an end of 3,600,000 (one hour in ms) and an empty last
        // argument; only their titles and descriptions differ.
        ArrayList<WeatherAlert> alerts = new ArrayList<>(Arrays.asList(
                new WeatherAlert("Flood Watch", "Rivers rising", 0, 3600000, ""),
                new WeatherAlert("Wind Advisory", "Gusts to 80 km/h", 0, 3600000, "")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherAlertActivity.class).putExtra("alerts", alerts);
        WeatherAlertActivity screen = Robolectric.buildActivity(WeatherAlertActivity.class, intent).setup().get();

        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Measuring and laying out at 1080×1920 gives the list real bounds, so it creates child
        // rows for getChildCount and getChildAt to see.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());
        assertEquals("Wind Advisory", ((TextView) list.getChildAt(1).findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Gusts to 80 km/h", ((TextView) list.getChildAt(1).findViewById(R.id.alertDescription)).getText().toString());

        screen.findViewById(R.id.alertCloseButton).performClick();
        // Finishing, not just hiding, is what the close button must do.
        assertTrue(screen.isFinishing());
    }
}
