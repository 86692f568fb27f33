package com.midavia.weatherapps.db.models;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The staleness rule that decides whether a saved location's weather is fetched again. */
public class WeatherDataObjectTest {

    @Test
    public void refreshTimeElapsedComparesAgeOfLastRefresh() {
        WeatherDataObject wdo = new WeatherDataObject();
        wdo.setLastRefeshed(Long.toString(System.currentTimeMillis() - 10 * 60_000L));

        assertTrue(wdo.refreshTimeElapsed(5 * 60_000L));
        assertFalse(wdo.refreshTimeElapsed(15 * 60_000L));
    }
}
