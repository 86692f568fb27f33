package com.midavia.weatherapps.backend.weatherapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.midavia.weatherapps.R;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.db.models.WeatherDataObject.Units;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.weather.icons.WeatherIcons;
import standin.StandInServer;

/** Each provider's answer, as the stand-in server gives it for one place, fills what the page shows. */
@RunWith(RobolectricTestRunner.class)
public class ProviderParsingTest {

    // A rounded latitude that is a multiple of 5: the stand-in gives this place alerts.
    private static final double LAT = 40.2;
    private static final double LNG = -74.0;
    private static final String ZONE = "Etc/GMT+5";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
    }

    @After
    public void stopServer() {
        StandInServer.stop();
        System.clearProperty("stub.server");
    }

    @Test
    public void weatherKitAnswer() throws Exception {
        WeatherDataObject place = place();
        WeatherKitAPI.parse(context, place, get(String.format(Locale.US, "/api/v1/weather/en/%f/%f?dataSets=x", LAT, LNG)));
        assertPage(place, "Apple Weather");
        assertTrue(place.getWeatherAlertsList().get(0).getUrl().startsWith(StandInServer.baseUrl()));
    }

    @Test
    public void forecaAnswers() throws Exception {
        WeatherDataObject place = place();
        String at = String.format(Locale.US, "%f,%f", LNG, LAT);
        ForecaAPI.parse(context, place, get("/api/v1/current/" + at), get("/api/v1/forecast/daily/" + at + "?periods=7"),
                get("/api/v1/forecast/hourly/" + at + "?periods=48"), get("/api/v1/alerts/" + at));
        assertPage(place, "Foreca");
    }

    private static WeatherDataObject place() {
        WeatherDataObject place = new WeatherDataObject();
        place.setLat(LAT);
        place.setLng(LNG);
        place.setTimeZone(ZONE);
        return place;
    }

    private static JSONObject get(String path) throws Exception {
        try (InputStream in = new URL(StandInServer.baseUrl() + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void assertPage(WeatherDataObject place, String source) {
        assertEquals(source, place.getDataSource());
        // One value in both units: °F = °C × 9/5 + 32, each rounded.
        int celsius = Integer.parseInt(place.getTemperature(Units.METRIC).replace("°", ""));
        int fahrenheit = Integer.parseInt(place.getTemperature(Units.US).replace("°", ""));
        assertTrue(Math.abs(celsius * 1.8 + 32 - fahrenheit) <= 1.5);
        assertTrue(WeatherIcons.iconsByCondition.containsKey(place.getConditionCode()));
        // The page's wallpaper follows the condition by its icon name.
        assertEquals(place.getConditionCode(), place.getConditionIcon());
        assertNotEquals("--", place.getCurrentCondition());
        // The home screen's caption: the condition now and today's forecast in the chosen units.
        assertEquals(place.getCurrentCondition(), place.getCaptionTitle());
        assertEquals(place.getDaysArray().get(0).getTextForecast(Units.METRIC), place.getCaption());
        // Seven days from today, named by the English weekday in the place's zone, with whole-number chances.
        assertEquals(7, place.getDaysArray().size());
        SimpleDateFormat weekday = new SimpleDateFormat("EEE", Locale.ENGLISH);
        weekday.setTimeZone(TimeZone.getTimeZone(ZONE));
        assertEquals(weekday.format(new Date()), place.getDaysArray().get(0).getDay());
        Integer.parseInt(place.getDaysArray().get(6).getPop());
        assertTrue(place.getHoursArrays().size() >= 24);
        // An hour's temperature is the bare number: the hourly list adds the degree sign.
        Integer.parseInt(place.getHoursArrays().get(0).getTemp(Units.US));
        assertTrue(Long.parseLong(place.getSunrise()) < Long.parseLong(place.getSunset()));
        assertNotEquals(R.string.moon_unknown, WeatherAPIHelper.getMoonPhaseString(place.getMoonPhaseCode()));
        assertTrue(place.isHasAlerts());
    }
}
