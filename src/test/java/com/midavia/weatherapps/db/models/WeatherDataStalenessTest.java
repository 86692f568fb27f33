/*
 * Checks isWeatherDataStale around the 30-minute interval: 29 minutes old is fresh and 31 minutes
 * old is stale.
 */
package com.midavia.weatherapps.db.models;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Weather is fetched again once the refresh interval (30 minutes) has passed, or when its time can't be read. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDataStalenessTest {

    @Test
    public void staleAfterTheRefreshIntervalOrWithoutAReadableTime() {
        Context context = RuntimeEnvironment.getApplication();
        WeatherDataObject data = new WeatherDataObject();
        data.setLastRefeshed(Long.toString(System.currentTimeMillis() - 29 * 60_000L));
        assertFalse(data.isWeatherDataStale(context));
        data.setLastRefeshed(Long.toString(System.currentTimeMillis() - 31 * 60_000L));
        assertTrue(data.isWeatherDataStale(context));
        // "--" cannot be read as a time, so the age can't be worked out and the data counts as
        // stale.
        data.setLastRefeshed("--");
        assertTrue(data.isWeatherDataStale(context));
    }
}
