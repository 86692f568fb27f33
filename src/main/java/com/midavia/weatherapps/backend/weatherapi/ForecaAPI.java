/*
 * Calls four Foreca endpoints as a nested chain: current, then daily, then hourly, then alerts.
 * Each request is started only from the previous one's success listener, so all four answers reach
 * the innermost lambda together. An error from any request goes to callback.onFailure, and the
 * later requests are never sent. parse then fills the WeatherDataObject through ProviderFormat,
 * and onSuccess follows only when parsing finishes.
 */
package com.midavia.weatherapps.backend.weatherapi;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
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
 * Foreca's point forecast API: the current weather, 7 days, 168 hours and the alerts of a
 * location, requested one after the other and tagged "_foreca_" + the location's id.
 */
public abstract class ForecaAPI {

    static final String DATA_SOURCE = "Foreca";
    /**
     * Sent by get as a bearer token on every request.
     */
    private static final String TOKEN = "YOUR_FORECA_TOKEN";

    /**
     * Fetches the weather at the object's location and hands it, filled in, to the callback;
     * timeType is not used by this provider.
     */
    public static void fetchWeather(Context context, WeatherDataObject weatherDataObject, String timeType,
                                    WeatherAPIHelper.WeatherFetchCallback callback) {
        // Foreca names a location "lon,lat".
        String location = String.format(Locale.US, "%f,%f", weatherDataObject.getLng(), weatherDataObject.getLat());
        // The location above is built with %f, so it has six decimals: longitude 24.94 and
        // latitude 60.17 give "24.940000,60.170000". All four paths reuse it under this one tag.
        String tag = "_foreca_" + weatherDataObject.getId();
        get(context, "/api/v1/current/" + location + "?windunit=KMH", tag, callback, current ->
                get(context, "/api/v1/forecast/daily/" + location + "?periods=7&windunit=KMH", tag, callback, daily ->
                        get(context, "/api/v1/forecast/hourly/" + location + "?periods=168", tag, callback, hourly ->
                                get(context, "/api/v1/alerts/" + location, tag, callback, alerts -> {
                                    // A missing key, an empty forecast array or a badly formed
                                    // time reports onFailure and returns before onSuccess.
                                    try {
                                        parse(context, weatherDataObject, current, daily, hourly, alerts);
                                    } catch (JSONException | ParseException | RuntimeException e) {
                                        callback.onFailure(e);
                                        return;
                                    }
                                    callback.onSuccess(weatherDataObject);
                                }))));
    }

    private static void get(Context context, String path, String tag, WeatherAPIHelper.WeatherFetchCallback callback,
                            Response.Listener<JSONObject> next) {
        // The base URL comes from AppConstants.serverOr given Foreca's host. A request error goes
        // to callback.onFailure, which ends the chain because the next listener never runs.
        JsonObjectApiRequest request = new JsonObjectApiRequest(Request.Method.GET, AppConstants.serverOr("https://pfa.foreca.com") + path, null,
                next, callback::onFailure) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + TOKEN);
                return headers;
            }
        };
        // The request is only queued here; next fires later, when its response arrives.
        RequestQueueManager.getInstance().addToRequestQueue(request, tag, context);
    }

    /** Fills the object from Foreca's four answers, whose values are metric. */
    static void parse(Context context, WeatherDataObject o, JSONObject currentResponse, JSONObject dailyResponse,
                      JSONObject hourlyResponse, JSONObject alertsResponse) throws JSONException, ParseException {
        // An id that TimeZone does not know resolves to GMT, so local dates would then be read as
        // UTC.
        TimeZone timeZone = TimeZone.getTimeZone(o.getTimeZone());
        JSONObject current = currentResponse.getJSONObject("current");
        String symbol = current.getString("symbol");
        // A symbol starting with "n" marks night. Visibility is divided by 1000 before it is
        // passed on, so 25000 becomes 25.0.
        ProviderFormat.current(context, o, conditionCode(symbol), symbol.startsWith("n"), current.getDouble("temperature"),
                current.getDouble("feelsLikeTemp"), current.getDouble("relHumidity"), current.getDouble("dewPoint"),
                current.getDouble("windSpeed"), current.getDouble("windDir"), current.getDouble("windGust"),
                current.getDouble("pressure"), current.getDouble("visibility") / 1000, current.getInt("uvIndex"),
                current.getDouble("precipRate"));

        // Dates and the sun's times are the location's local ones.
        SimpleDateFormat localDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Without this, parsing would use the device's zone and shift each day's midnight and sun
        // times.
        localDate.setTimeZone(timeZone);
        JSONArray dayList = dailyResponse.getJSONArray("forecast");
        List<WeatherDataObjectDay> days = new ArrayList<>();
        for (int i = 0; i < dayList.length(); i++) {
            JSONObject day = dayList.getJSONObject(i);
            // Appending " 00:00:00" makes each date the location's local midnight in epoch
            // milliseconds.
            days.add(ProviderFormat.day(context, localDate.parse(day.getString("date") + " 00:00:00").getTime(), timeZone,
                    conditionCode(day.getString("symbol")), day.getDouble("maxTemp"), day.getDouble("minTemp"),
                    day.getDouble("precipProb"), day.getDouble("precipAccum"), day.getDouble("snowAccum"),
                    day.getDouble("relHumidity"), day.getDouble("maxWindSpeed")));
        }

        JSONArray hourList = hourlyResponse.getJSONArray("forecast");
        List<WeatherDataObjectHour> hours = new ArrayList<>();
        for (int i = 0; i < hourList.length(); i++) {
            JSONObject hour = hourList.getJSONObject(i);
            String hourSymbol = hour.getString("symbol");
            // Hourly times carry their own UTC offset, so they go through time() rather than the
            // local-date format.
            hours.add(ProviderFormat.hour(time(hour.getString("time")), timeZone, conditionCode(hourSymbol),
                    hourSymbol.startsWith("n"), hour.getDouble("temperature"), hour.getDouble("precipProb")));
        }

        ArrayList<WeatherAlert> alerts = new ArrayList<>();
        JSONArray alertList = alertsResponse.getJSONArray("alerts");
        for (int i = 0; i < alertList.length(); i++) {
            JSONObject alert = alertList.getJSONObject(i);
            // An alert without url gets an empty string instead of a JSONException.
            alerts.add(new WeatherAlert(alert.getString("title"), alert.getString("description"),
                    time(alert.getString("startTime")), time(alert.getString("endTime")), alert.optString("url", "")));
        }

        // Sun times and moon phase come from the first day only, so an empty daily list throws
        // here.
        JSONObject today = dayList.getJSONObject(0);
        // Sunrise and sunset must be "HH:mm:ss" to fit the pattern after the date; a value without
        // seconds does not parse.
        ProviderFormat.finish(context, o, days, hours,
                localDate.parse(today.getString("date") + " " + today.getString("sunrise")).getTime(),
                localDate.parse(today.getString("date") + " " + today.getString("sunset")).getTime(),
                WeatherAPIHelper.getMoonPhaseName(today.getInt("moonPhase")), alerts, DATA_SOURCE);
    }

    /** Epoch ms of a Foreca time, "yyyy-MM-ddTHH:mm" and its UTC offset (e.g. "2024-05-01T14:00+03:00"). */
    private static long time(String value) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        // The six characters after index 16, such as "+03:00", give zone "GMT+03:00"; the first 16
        // characters are then read in that zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT" + value.substring(16)));
        return format.parse(value.substring(0, 16)).getTime();
    }

    /**
     * The condition name of a Foreca weather symbol: "d" (day) or "n" (night), then the digits of
     * cloudiness (0 clear to 4 overcast), precipitation (0 none, 1 light, 2 moderate, 3 heavy,
     * 4 thunder) and its type (0 rain, 1 sleet, 2 snow); "500" is thin high cloud, "600" fog.
     */
    static String conditionCode(String symbol) {
        // The leading "d" or "n" is dropped; callers decide day or night themselves.
        String digits = symbol.substring(1);
        // These codes are checked first because their first digit, 5 or 6, lies past the five
        // cloud names and would index outside the array below.
        if (digits.equals("600")) {
            return "foggy";
        }
        if (digits.equals("500")) {
            return "haze";
        }
        int cloud = digits.charAt(0) - '0';
        int precipitation = digits.charAt(1) - '0';
        int type = digits.charAt(2) - '0';
        // Thunder is chosen before type is read: "d240" gives scatteredthunderstorms, "d440"
        // thunderstorms.
        if (precipitation == 4) {
            return cloud <= 2 ? "scatteredthunderstorms" : "thunderstorms";
        }
        if (precipitation > 0) {
            if (type == 2) {
                // "n312" gives flurries, "n322" snow, "n332" heavysnow.
                return precipitation == 1 ? "flurries" : precipitation == 2 ? "snow" : "heavysnow";
            }
            if (type == 1) {
                return "sleet";
            }
            // Type 0, or any digit other than 1 and 2, falls to rain: "d320" gives rain.
            return precipitation == 1 ? "drizzle" : precipitation == 2 ? "rain" : "heavyrain";
        }
        // Without precipitation only cloudiness counts: "d000" gives clear, "d300" mostlycloudy.
        return new String[]{"clear", "mostlyclear", "partlycloudy", "mostlycloudy", "cloudy"}[cloud];
    }
}
