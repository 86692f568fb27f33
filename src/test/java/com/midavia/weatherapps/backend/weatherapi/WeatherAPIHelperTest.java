/*
 * Exercises WeatherAPIHelper's relative-time text, its day/night test and its asynchronous refresh
 * of page 0. Each refresh test makes one city the whole list in WeatherDataRepository, calls
 * refreshWeather with a listener that writes into a one-slot array, and waits until that slot is
 * filled, so either a result or an error ends the wait. Tests that need the network start
 * StandInServer themselves, and it is stopped, with the stub.server property cleared, after every
 * test.
 */
package com.midavia.weatherapps.backend.weatherapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.midavia.weatherapps.db.models.WeatherDataObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.core.AppPrefs;
import app.weather.icons.WeatherDataRepository;
import standin.StandInServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class WeatherAPIHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        StandInServer.stop();
        System.clearProperty("stub.server");
    }

    @Test
    public void timeAgoNeverShowsZeroNearTheEndOfAnHourOrDay() {
        long now = System.currentTimeMillis();
        // 59.5 minutes must still read "59 minutes" and 23.5 hours "23 hours": the extra half unit
        // checks that the age is cut down to whole units, not rounded up to 60 minutes or 24
        // hours.
        assertEquals("Updated 59 minutes ago · Foreca", WeatherAPIHelper.getTimeAgo(context, now - 59 * 60_000L - 30_000L, "Foreca"));
        assertEquals("Updated 23 hours ago · Foreca", WeatherAPIHelper.getTimeAgo(context, now - 23 * 3_600_000L - 1_800_000L, "Foreca"));
    }

    @Test
    public void nightIsOutsideSunriseToSunsetOrOutsideSixToSixAtLeast() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // Sunrise is built at 07:00 UTC today and sunset ten hours later, at 17:00.
        Calendar today = Calendar.getInstance(utc);
        today.set(Calendar.HOUR_OF_DAY, 7);
        today.set(Calendar.MINUTE, 0);
        long sunrise = today.getTimeInMillis();
        long sunset = sunrise + 10 * 3_600_000L;
        // One millisecond before sunrise is night, while sunrise itself already counts as day.
        assertTrue(WeatherAPIHelper.isNightTime(sunrise - 1, sunrise, sunset, utc, false));
        assertFalse(WeatherAPIHelper.isNightTime(sunrise, sunrise, sunset, utc, false));
        // 17:30 is after a 17:00 sunset, but daytime lasts until 18:00 in this mode.
        assertFalse(WeatherAPIHelper.isNightTime(sunset + 1_800_000L, sunrise, sunset, utc, true));
        // 19:00 is past both the 17:00 sunset and 18:00, so it is night even in the mode that
        // stretches daytime.
        assertTrue(WeatherAPIHelper.isNightTime(sunset + 7_200_000L, sunrise, sunset, utc, true));
    }

    @Test
    public void aFailingProviderFallsBackToTheOtherAndTheResultIsStored() throws Exception {
        StandInServer.start();
        // Foreca is chosen as the preferred provider by writing the settings key directly, before
        // the refresh reads it.
        context.getSharedPreferences("user_settings", Context.MODE_PRIVATE).edit().putString("weather_provider", "FORECA").commit();
        // The stand-in's Foreca covers latitudes up to 80°; the city has no time zone yet.
        Object result = refresh(city(85, 20));
        WeatherDataObject stored = (WeatherDataObject) result;
        // Latitude 85 is outside the area Foreca answers for, so the result has to come from the
        // other provider.
        assertEquals("Apple Weather", stored.getDataSource());
        // The city was created without a zone, so the refresh filled it in; Etc/GMT-1 is UTC+1,
        // since Etc names invert the sign.
        assertEquals("Etc/GMT-1", stored.getTimeZone());
        // The repository holds this same object at index 0, not a copy.
        assertSame(stored, WeatherDataRepository.getInstance(context).getWeatherData(0));
    }

    @Test
    public void withBothProvidersDownTheListenerGetsTheError() throws Exception {
        // Starting and then stopping at once leaves nothing answering, so both providers fail and
        // only onError can fill the slot.
        StandInServer.start();
        StandInServer.stop();
        assertTrue(refresh(city(40, -74)) instanceof Exception);
    }

    @Test
    public void aWidgetRefreshOfPageZeroSavesItsPlaceAndSaysItCameFromTheWidget() throws Exception {
        StandInServer.start();
        refresh(city(40, -74), true);
        assertEquals(Boolean.TRUE, reportedFromWidget);
        // A widget refresh of page 0 records the city's latitude, 40, as the last known position.
        assertEquals(40, AppPrefs.getLastLat(context), 1e-6);
    }

    private static WeatherDataObject city(double lat, double lng) {
        WeatherDataObject city = new WeatherDataObject();
        city.setLat(lat);
        city.setLng(lng);
        return city;
    }

    /** Refreshes page 0, showing the given city, and waits for the listener's answer. */
    private Object refresh(WeatherDataObject city) throws InterruptedException {
        return refresh(city, false);
    }

    /** The widget flag the listener was given with a result. */
    private Boolean reportedFromWidget;

    /**
     * Replaces the whole city list with this one city, so page 0 is always the given city.
     */
    private Object refresh(WeatherDataObject city, boolean fromWidget) throws InterruptedException {
        List<WeatherDataObject> cities = new ArrayList<>();
        cities.add(city);
        WeatherDataRepository.getInstance(context).setWeatherDataList(cities);
        // A one-element array lets the anonymous listener write its answer, since it may only
        // capture effectively final locals.
        Object[] answer = new Object[1];
        WeatherAPIHelper.refreshWeather(context, "test", 0, false, null, fromWidget, new WeatherAPIHelper.RefreshWeatherResultListener() {
            @Override
            public void onResult(Integer index, WeatherDataObject weatherDataObject, Boolean fromGps, Boolean fromWidget) {
                // The flag is kept in a field so widget tests can check what the listener was
                // told.
                reportedFromWidget = fromWidget;
                answer[0] = weatherDataObject;
            }

            @Override
            public void onError(Exception error) {
                answer[0] = error;
            }
        });
        Wait.until("the refresh's answer", () -> answer[0] != null);
        return answer[0];
    }
}
