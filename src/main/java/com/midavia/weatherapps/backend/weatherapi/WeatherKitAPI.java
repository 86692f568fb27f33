/*
 * Builds one GET request to WeatherKit for the current weather, daily and hourly forecast and
 * alerts of the object's location, and adds it to the shared request queue. When the answer
 * arrives, parse fills the object through ProviderFormat in a fixed order: current values, then up
 * to seven days, then every hour, then the alerts, and finish comes last because it reads day 0.
 * The callback gets exactly one call, onSuccess with the same object, or onFailure when the
 * request or parsing fails.
 */
package com.midavia.weatherapps.backend.weatherapi;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.db.models.WeatherDataObjectDay;
import com.midavia.weatherapps.db.models.WeatherDataObjectHour;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.alerts.WeatherAlert;
import app.core.AppConstants;
import app.core.RequestQueueManager;
import network.JsonObjectApiRequest;

/**
 * Apple WeatherKit's REST API: one request for the current weather, the daily and hourly forecast
 * and the alerts of a location, tagged "_weather_kit_" + the location's id.
 */
public abstract class WeatherKitAPI {

    static final String DATA_SOURCE = "Apple Weather";
    private static final String TOKEN = "YOUR_WEATHERKIT_TOKEN";

    /**
     * Fetches the weather at the object's location and hands it, filled in, to the callback;
     * timeType is not used by this provider.
     */
    public static void fetchWeather(Context context, WeatherDataObject weatherDataObject, String timeType,
                                    WeatherAPIHelper.WeatherFetchCallback callback) {
        // The hourly list ends seven days from now: 7 × 24 × 3,600,000 = 604,800,000 ms after the
        // current time.
        long hourlyEnd = System.currentTimeMillis() + 7 * 24 * 3600000L;
        // %f with Locale.US always writes a dot and six decimals, so a latitude of 51.5 goes out
        // as "51.500000". The zone id is Uri-encoded, so "Europe/Paris" becomes "Europe%2FParis".
        String url = AppConstants.serverOr("https://weatherkit.apple.com") + String.format(Locale.US,
                "/api/v1/weather/%s/%f/%f?dataSets=currentWeather,forecastDaily,forecastHourly,weatherAlerts&timezone=%s&countryCode=%s&hourlyEnd=%s",
                Locale.getDefault().getLanguage(), weatherDataObject.getLat(), weatherDataObject.getLng(),
                Uri.encode(weatherDataObject.getTimeZone()), weatherDataObject.getCountry(), iso().format(hourlyEnd));
        JsonObjectApiRequest request = new JsonObjectApiRequest(Request.Method.GET, url, null, response -> {
            // Parsing errors and runtime errors such as a wrong cast or a missing list entry all
            // end in onFailure. onSuccess sits outside the try, so an exception thrown by the
            // callback itself is not reported as a failure.
            try {
                parse(context, weatherDataObject, response);
            } catch (JSONException | ParseException | RuntimeException e) {
                callback.onFailure(e);
                // This return keeps onSuccess from running after onFailure.
                return;
            }
            callback.onSuccess(weatherDataObject);
        }, callback::onFailure) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + TOKEN);
                return headers;
            }
        };
        // The tag names the location, for example "_weather_kit_42" for id 42.
        RequestQueueManager.getInstance().addToRequestQueue(request, "_weather_kit_" + weatherDataObject.getId(), context);
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat keeps parse state and is not
     * thread-safe. It accepts only "yyyy-MM-dd'T'HH:mm:ss'Z'" read as UTC, and any other form
     * raises ParseException, which reaches onFailure.
     */
    private static SimpleDateFormat iso() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Fills the object from WeatherKit's answer, whose values are metric. */
    static void parse(Context context, WeatherDataObject o, JSONObject response) throws JSONException, ParseException {
        SimpleDateFormat iso = iso();
        // Days and hours are labelled in the location's zone, and Java gives GMT for an id it does
        // not know.
        TimeZone timeZone = TimeZone.getTimeZone(o.getTimeZone());
        JSONObject current = response.getJSONObject("currentWeather");
        // WeatherKit's fractions become percents (humidity 0.65 gives 65), daylight is inverted
        // into night, visibility goes from metres to km (24000 gives 24), and precipitation
        // intensity is passed as the next hour's rain.
        ProviderFormat.current(context, o, code(current), !current.getBoolean("daylight"), current.getDouble("temperature"),
                current.getDouble("temperatureApparent"), current.getDouble("humidity") * 100,
                current.getDouble("temperatureDewPoint"), current.getDouble("windSpeed"), current.getDouble("windDirection"),
                current.getDouble("windGust"), current.getDouble("pressure"), current.getDouble("visibility") / 1000,
                current.getInt("uvIndex"), current.getDouble("precipitationIntensity"));

        JSONArray dayList = response.getJSONObject("forecastDaily").getJSONArray("days");
        List<WeatherDataObjectDay> days = new ArrayList<>();
        // At most seven days are kept, however many the answer lists.
        for (int i = 0; i < Math.min(7, dayList.length()); i++) {
            JSONObject day = dayList.getJSONObject(i);
            JSONObject daytime = day.getJSONObject("daytimeForecast");
            // Snowfall counts only when the day's precipitation type is "snow", so any other type
            // gives 0 and the day is not marked as snow.
            boolean snow = day.getString("precipitationType").equals("snow");
            days.add(ProviderFormat.day(context, iso.parse(day.getString("forecastStart")).getTime(), timeZone, code(day),
                    day.getDouble("temperatureMax"), day.getDouble("temperatureMin"), day.getDouble("precipitationChance") * 100,
                    day.getDouble("precipitationAmount"), snow ? day.getDouble("snowfallAmount") : 0,
                    daytime.getDouble("humidity") * 100, daytime.getDouble("windSpeed")));
        }

        JSONArray hourList = response.getJSONObject("forecastHourly").getJSONArray("hours");
        List<WeatherDataObjectHour> hours = new ArrayList<>();
        // All hours up to hourlyEnd are kept.
        for (int i = 0; i < hourList.length(); i++) {
            JSONObject hour = hourList.getJSONObject(i);
            hours.add(ProviderFormat.hour(iso.parse(hour.getString("forecastStart")).getTime(), timeZone, code(hour),
                    !hour.getBoolean("daylight"), hour.getDouble("temperature"), hour.getDouble("precipitationChance") * 100));
        }

        ArrayList<WeatherAlert> alerts = new ArrayList<>();
        // The alerts set is optional: when it is absent the list stays empty and finish marks the
        // object as having no alerts. When it is present, its "alerts" array is required.
        JSONObject weatherAlerts = response.optJSONObject("weatherAlerts");
        JSONArray alertList = weatherAlerts == null ? new JSONArray() : weatherAlerts.getJSONArray("alerts");
        for (int i = 0; i < alertList.length(); i++) {
            JSONObject alert = alertList.getJSONObject(i);
            alerts.add(new WeatherAlert(alert.getString("description"),
                    alert.getString("source") + ": " + alert.getString("areaName"),
                    iso.parse(alert.getString("effectiveTime")).getTime(), iso.parse(alert.getString("expireTime")).getTime(),
                    alert.getString("detailsUrl")));
        }

        // Sunrise, sunset and moon phase come from the first day. An empty day list throws
        // JSONException here, before finish would index day 0.
        JSONObject today = dayList.getJSONObject(0);
        ProviderFormat.finish(context, o, days, hours, iso.parse(today.getString("sunrise")).getTime(),
                iso.parse(today.getString("sunset")).getTime(), today.getString("moonPhase"), alerts, DATA_SOURCE);
    }

    /** WeatherKit's condition code in the icon tables' form ("PartlyCloudy" is "partlycloudy"). */
    private static String code(JSONObject item) throws JSONException {
        // Locale.US keeps the lowercasing the same in every user locale, so "MostlyClear" always
        // becomes "mostlyclear".
        return item.getString("conditionCode").toLowerCase(Locale.US);
    }
}
