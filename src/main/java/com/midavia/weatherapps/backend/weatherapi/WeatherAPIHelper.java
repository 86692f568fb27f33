/*
 * Refreshes the weather for one slot of the shared WeatherDataRepository list and holds small
 * helpers used by the UI: wind directions, icon and wallpaper keys, moon phases, time-ago text and
 * a night test. refreshWeather decides between a GPS fix and the stored coordinates, and returns
 * cached data when it is fresh. Otherwise it may reverse geocode (onGeoCoding) and look up a time
 * zone (fetchWeatherForLocation, requestTimeZone), then calls getWeather. getWeather asks the
 * provider chosen in AppPrefs; on failure the other provider is tried once. On success the object
 * is stored in the list at the same index before the RefreshWeatherResultListener is called. State
 * shared across calls is the repository list, the last latitude and longitude in AppPrefs, and the
 * cached wallpaper override JSON.
 */
package com.midavia.weatherapps.backend.weatherapi;

import app.core.AppConstants;
import app.core.AppPrefs;
import app.core.CrashReporter;
import app.core.RequestQueueManager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.midavia.weatherapps.AssetHelper;
import com.midavia.weatherapps.GPSTracker;
import com.midavia.weatherapps.R;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.utils.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import network.JsonObjectApiRequest;

import app.weather.icons.WeatherIcons;
import app.weather.icons.WeatherDataRepository;

import geocoding.GeoResult;

public abstract class WeatherAPIHelper {

    /**
     * Log tag used only by getWeatherIconRes; the other methods log under the tag their caller
     * passes in.
     */
    private static final String TAG = "WeatherAPIHelperTag";

    /**
     * Parsed WallpaperOverrideInfo.json, filled by loadWallpaperOverride on its first successful
     * parse and then reused for the rest of the process; it stays null while parsing fails, so
     * each later call tries again.
     */
    private static JSONObject wallpaperOverrideInfo = null;

    /**
     * Converts direction degrees into string direction value
     */
    public static String getWindDirection(double direction) {
        // Each of the 16 compass points covers 22.5 degrees centred on its heading, and adding
        // 11.25 moves the boundaries so truncation lands on the nearest point. Example: 350 gives
        // 361.25 / 22.5 = 16.05, index 16 % 16 = 0, so "N"; 100 gives 4.94, index 4, so "E".
        String windDirection = "";
        try {
            String[] windDirections = new String[]{"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
            // Inputs above 360 wrap through the modulo, but an input at or below -33.75 yields a
            // negative index; the array exception is then recorded and the empty string is
            // returned.
            windDirection = windDirections[(int) ((direction+11.25) / 22.5) % 16];
        }
        catch (Exception e) { CrashReporter.recordException(e); }
        return windDirection;
    }

    /**
     * Enum for Icon size
     */
    public enum IconSize {
        /**
         * Selects the "large" part of the drawable key built in getWeatherIconRes.
         */
        LARGE,
        /**
         * Selects the "small" part of the drawable key built in getWeatherIconRes.
         */
        SMALL
    }

    /**
     * Enum for weather providers
     */
    public enum WeatherProvider {
        /**
         * getWeather compares AppPrefs.getFetchOrder against these values to pick the first
         * provider, and dispatchFetch uses them to pick the other one after a failure.
         */
        FORECA,
        WEATHER_KIT
    }

    /**
     * Interface for fragment listening to a successful weather fetch
     */
    public interface RefreshWeatherResultListener {
        /**
         * Called after a provider succeeds, or when cached data is fresh enough; provider success
         * in this class always passes true for fromGps, while the fresh-data paths pass false for
         * both flags.
         */
        void onResult(Integer index, WeatherDataObject weatherDataObject, Boolean fromGps, Boolean fromWidget);
        /**
         * Called when the second provider also fails, or when reverse geocoding returns status 4.
         */
        void onError(Exception error);
    }

    /**
     * Result of requestTimeZone. onError also fires when the response lacks a readable timeZoneId
     * string.
     */
    public interface GetTimeZoneCallback {
        void onTimeZoneReceived(String timeZone);
        void onError();
    }

    /**
     * Interface for updating WeatherAPIHelper when Repository return weather data response
     */
    public interface WeatherFetchCallback<T> {
        /**
         * Results arrive as Object; the callbacks built in this class cast them to
         * WeatherDataObject, so a provider must pass that type.
         */
        void onSuccess(Object result);
        /**
         * Starts the switch to the other provider or ends the refresh with onError, depending on
         * which factory built the callback.
         */
        void onFailure(Exception error);
    }

    /**
     * Fetches weather data from the provider used after the given one failed
     */
    static void fetchFromProvider(WeatherProvider provider, final Context context, final String tag, final Integer index,
                                          WeatherDataObject weatherDataObject, String timeType, Boolean fromWidget,
                                          RefreshWeatherResultListener listener) {
        // The provider named here is the one that has just failed; dispatchFetch calls the other
        // one.
        dispatchFetch(provider, context, tag, index, weatherDataObject, timeType, fromWidget, listener);
    }

    /**
     * Fetches weather data for the given location
     */
    static void fetchWeather(Context context, WeatherDataObject localObject, double lat, double lon, String timeZone, String countryCode, String timeType, final String tag, final Integer index, boolean fromSearch, boolean fromWidget, RefreshWeatherResultListener listener) {
        // Passes its arguments unchanged to getWeather; the time zone callbacks in
        // fetchWeatherForLocation use it.
        getWeather(context, localObject, lat, lon, timeZone, countryCode, timeType, tag, index, fromSearch, fromWidget, listener);
    }

    /**
     * Save weather result and fire callback
     */
    static void storeWeatherData(Context context, final String tag, final Integer index, WeatherDataObject weatherDataObject, boolean fromWidget, RefreshWeatherResultListener listener) {
        // Only stores the object and never calls the listener; the callbacks that call this notify
        // the listener themselves.
        saveWeatherResult(context, tag, index, weatherDataObject, fromWidget, listener);
    }

    /**
     * Returns appropriate wallpaper condition to use when the temperature is hot or cold
     */
    private static String getFeelsLikeCondition(WeatherDataObject weatherDataObject, JSONObject wallpaperOverrideInfo) {
        // The result stays "none" when no threshold is crossed, when the feels-like value is null,
        // or when the override JSON lacks a required key.
        String wallpaperCondition = "none";
        try {
            // Expected shape: "Regional" holds named regions with lat, lon, a range in miles and
            // day/night threshold objects, and "Defaults" holds the "day" and "night" thresholds
            // used when no region matches.
            JSONObject regionsWallpaperData = wallpaperOverrideInfo.getJSONObject("Regional");
            JSONObject defaultFeelsLikeWallpaperData = wallpaperOverrideInfo.getJSONObject("Defaults");
            double lat = weatherDataObject.getLat();
            double lon = weatherDataObject.getLng();
            String dayOrNight = "day";
            if (weatherDataObject.isNight()) {
                dayOrNight = "night";
            }
            JSONObject defaultData = defaultFeelsLikeWallpaperData.getJSONObject(dayOrNight);
            // The first region in names() order whose centre lies within its range replaces the
            // default thresholds, and later regions are skipped. Example: a point 8 miles from a
            // region with range 10 uses that region's values.
            for (int i = 0; i < regionsWallpaperData.names().length(); i++) {
                String regionName = regionsWallpaperData.names().getString(i);
                JSONObject data = regionsWallpaperData.getJSONObject(regionName);
                double regionLat = data.getDouble("lat");
                double regionLon = data.getDouble("lon");
                double range = data.getDouble("range");
                float[] distance = new float[1];
                Location.distanceBetween(regionLat, regionLon, lat, lon, distance);
                if (distance[0]/1609.0 < range) { // 1609 is one mile in meters
                    defaultData = data.getJSONObject(dayOrNight);
                    break;
                }
            }
            // Hot is tested before cold, and each threshold is optional. Example: feels like 97 F
            // with hot 95 gives "hot"; 20 F with cold 32 gives "cold"; 60 F with both set gives
            // "none".
            Double feelsLikeF = weatherDataObject.getFeelLikeF();
            if (feelsLikeF != null) {
                if (defaultData.has("hot")) {
                    double hotTemp = defaultData.getDouble("hot");
                    if (feelsLikeF >= hotTemp) {
                        return "hot";
                    }
                }
                if (defaultData.has("cold")) {
                    double coldTemp = defaultData.getDouble("cold");
                    if (feelsLikeF <= coldTemp) {
                        return "cold";
                    }
                }
            }
        }
        catch (JSONException e) {
            // Only JSONException is caught here; other exceptions, such as a null override object,
            // reach the caller, which guards against null before calling.
            CrashReporter.recordException(e);
        }
        return wallpaperCondition;
    }

    /**
     * Creates callback for successful fetch or retry
     */
    private static WeatherFetchCallback createRetryCallback(Context context, Integer index, WeatherProvider provider, RefreshWeatherResultListener listener, String tag, Boolean fromWidget, WeatherDataObject weatherDataObject, String timeType) {
        // Used for the first provider attempt. Success stores and reports the object; failure logs
        // the provider name with the message and hands over to the other provider through
        // fetchFromProvider, whose callback does not retry again.
        return new WeatherFetchCallback() {
            @Override
            public void onSuccess(Object data) {
                // The cast requires the provider to return a WeatherDataObject.
                handleResult((WeatherDataObject) data);
            }

            @Override
            public void onFailure(Exception error) {
                Utilities.log(context, tag, provider.name() + error.getLocalizedMessage());
                fetchFromProvider(
                        provider,
                        context,
                        tag,
                        index,
                        weatherDataObject,
                        timeType,
                        fromWidget,
                        listener
                );
            }

            // Storing comes before the listener call, so the listener sees the object already
            // placed in the repository list.
            void handleResult(WeatherDataObject object) {
                storeWeatherData(context, tag, index, object, fromWidget, listener);
                // The fromGps argument is true on every provider success, whichever coordinates
                // were used.
                listener.onResult(index, object, true, fromWidget);
            }
        };
    }

    /**
     * Creates callback for successful fetch or fire onError callback
     */
    private static WeatherFetchCallback createFailureCallback(Context context, Integer index, WeatherProvider provider, RefreshWeatherResultListener listener, String tag, Boolean fromWidget, WeatherDataObject weatherDataObject, String timeType) {
        // Used for the second provider attempt. Success behaves as in createRetryCallback; failure
        // ends the chain by passing the error to listener.onError.
        return new WeatherFetchCallback() {
            @Override
            public void onSuccess(Object data) {
                handleResult((WeatherDataObject) data);
            }

            @Override
            public void onFailure(Exception error) {
                Utilities.log(context, tag, provider.name() + error.getLocalizedMessage());
                listener.onError(error);
            }

            void handleResult(WeatherDataObject object) {
                storeWeatherData(context, tag, index, object, fromWidget, listener);
                listener.onResult(index, object, true, fromWidget);
            }
        };
    }

    /**
     * Fetch weather data
     */
    private static void dispatchFetch(WeatherProvider provider, final Context context, final String tag, final Integer index,
                                      WeatherDataObject weatherDataObject, String timeType, Boolean fromWidget,
                                      RefreshWeatherResultListener listener) {
        // The provider passed in is the one that has just failed, so each branch calls the other
        // provider. The callback here comes from createFailureCallback, which reports onError
        // instead of retrying, so one refresh makes at most two provider attempts.
        if (provider == WeatherProvider.WEATHER_KIT) {
            // Call foreca
            ForecaAPI.fetchWeather(
                    context,
                    weatherDataObject,
                    timeType,
                    createFailureCallback(
                            context,
                            index,
                            WeatherProvider.FORECA,
                            listener,
                            tag,
                            fromWidget,
                            weatherDataObject,
                            timeType
                    )
            );
        } else {
            // Call Weather Kit
            WeatherKitAPI.fetchWeather(
                    context,
                    weatherDataObject,
                    timeType,
                    createFailureCallback(
                            context,
                            index,
                            WeatherProvider.WEATHER_KIT,
                            listener,
                            tag,
                            fromWidget,
                            weatherDataObject,
                            timeType
                    )
            );
        }
    }

    /**
     * Returns corresponding resource Integer for the given condition code.
     */
    public static Integer getWeatherIconRes(String conditionCode, IconSize iconSize, boolean isNight, Context context) {
        // The key has the form light_<day|night>_<large|small>; for example, a large night icon
        // looks up "light_night_large". Only the light variant is ever requested.
        String imageSize = iconSize == IconSize.LARGE ? "large" : "small";
        String timeOfDay = isNight ? "night" : "day";
        String imageKey = String.format(Locale.US, "%s_%s_%s", "light", timeOfDay, imageSize);
        // A condition code missing from the map and a size or time variant missing from the inner
        // map both lead to the fallback below.
        Map iconOptions = (Map) WeatherIcons.iconsByCondition.get(conditionCode);
        Integer code = null;
        if (iconOptions != null) {
            code = (Integer) iconOptions.get(imageKey);
        }
        // Either miss is logged and recorded before a fixed drawable id is used, so the method
        // never returns null.
        if (iconOptions == null || code == null) {
            Utilities.log(context, TAG, " Weather Kit no icon found for condition code" + conditionCode);
            CrashReporter.recordException(new Exception("Weather Kit no icon found for condition code"));

            // Return default icon if condition code not known
            code = 2131231343;
        }
        return code;
    }

    /**
     * Get condition keys to select wallpaper
     */
    public static List getConditionIconKeys(Context context, WeatherDataObject localObject) {
        // Keys run from most specific to most general. "partly" is appended after the try in every
        // case, so the list is never empty.
        List<String> conditionKeys = new ArrayList<>();
        // A null condition code throws at the first equals; the catch records it and the result is
        // just ["partly"].
        String conditionCode = localObject.getConditionCode();
        try {
            // Loaded before the branches so the feels-like check below can use it; a null result
            // only skips that check.
            JSONObject wallpaperOverrideData = loadWallpaperOverride(context);
            if (conditionCode.equals("clear") || conditionCode.equals("mostlyclear")) {
                conditionKeys.add("clear");
            }
            else if (conditionCode.equals("blowingdust")) {
                conditionKeys.add("partly");
            }
            else if (conditionCode.equals("cloudy")) {
                conditionKeys.add("over");
            }
            else if (conditionCode.equals("foggy")) {
                conditionKeys.add("fog");
                conditionKeys.add("over");
            }
            else if (conditionCode.equals("haze")) {
                conditionKeys.add("over");
            }
            else if (conditionCode.equals("mostlycloudy")) {
                conditionKeys.add("mostly");
            }
            else if (conditionCode.equals("partlycloudy")) {
                conditionKeys.add("partly");
            }
            else if (conditionCode.equals("smoky")) {
                conditionKeys.add("over");
            }
            else if (conditionCode.equals("breezy")) {
                conditionKeys.add("wind");
            }
            else if (conditionCode.equals("windy")) {
                conditionKeys.add("wind");
            }
            else if (conditionCode.equals("rain") || conditionCode.equals("drizzle") || conditionCode.equals("sunshowers")) {
                conditionKeys.add("rain");
            }
            else if (conditionCode.equals("heavyrain")) {
                conditionKeys.add("heavyrain");
                conditionKeys.add("rain");
            }
            else if (conditionCode.equals("scatteredthunderstorms") || conditionCode.equals("thunderstorms") || conditionCode.equals("isolatedthunderstorms")) {
                conditionKeys.add("thunder");
                conditionKeys.add("rain");
            }
            else if (conditionCode.equals("strongstorms")) {
                conditionKeys.add("heavyrain");
                conditionKeys.add("thunder");
                conditionKeys.add("rain");
            }
            else if (conditionCode.equals("frigid")) {
                conditionKeys.add("cold");
            }
            else if (conditionCode.equals("hail")) {
                conditionKeys.add("hail");
                conditionKeys.add("rain");
            }
            else if (conditionCode.equals("hot")) {
                conditionKeys.add("hot");
            }
            else if (conditionCode.equals("snow") || conditionCode.equals("sleet") ||
                    conditionCode.equals("flurries") || conditionCode.equals("sunflurries") ||
                    conditionCode.equals("wintrymix") || conditionCode.equals("blizzard") ||
                    conditionCode.equals("blowingsnow") || conditionCode.equals("freezingdrizzle") ||
                    conditionCode.equals("freezingrain") || conditionCode.equals("heavysnow")) {
                conditionKeys.add("snow");
            }
            else if (conditionCode.equals("hurricane")) {
                conditionKeys.add("highwind");
            }
            else if (conditionCode.equals("tropicalstorm")) {
                conditionKeys.add("highwind");
            }
            else if (conditionCode.equals("unknown")) {
                conditionKeys.add("partly");
            }
            else if (conditionCode.equals("")) {
                conditionKeys.add("partly");
            }
            else {
                // Unrecognised codes are sent to Analytics with the code as the "result"
                // parameter, then treated as partly cloudy.
                Bundle eventBundle = new Bundle();
                eventBundle.putString("result", conditionCode);
                FirebaseAnalytics.getInstance(context).logEvent("dc_condition_key_error", eventBundle);
                // Default to partly 😭
                conditionKeys.add("partly");
            }

            // A hot or cold key is put in front only when the first key is clear, partly or
            // mostly. Example: "mostlyclear" with a hot feels-like gives ["hot", "clear",
            // "partly"]; "rain" is never changed.
            ArrayList<String> clearWallpapers = new ArrayList<>(Arrays.asList("clear", "partly", "mostly"));
            if (conditionKeys.size() > 0 && clearWallpapers.contains(conditionKeys.get(0)) && wallpaperOverrideData != null) {
                // Check if temp is hot or cold then use appropriate wallpaper
                String feelsLikeCondition = WeatherAPIHelper.getFeelsLikeCondition(localObject, wallpaperOverrideData);
                if (feelsLikeCondition.equals("hot") || feelsLikeCondition.equals("cold")) {
                    conditionKeys.add(0, feelsLikeCondition);
                }
            }
        }
        catch (Exception e) {
            CrashReporter.recordException(e);
        }

        // Runs on the error path too; a code that already maps to "partly" ends with it twice.
        conditionKeys.add("partly");
        return conditionKeys;
    }

    /**
     * Returns corresponding resource Integer for the given moon phase name.
     */
    public static int getMoonPhaseIcon(String moonPhase) {
        // The accepted names are the ones getMoonPhaseName returns. Any other string falls back to
        // the new moon icon, and a null name throws.
        if (moonPhase.equals("new")) {
            return R.drawable.ic_moon_phase_new;
        }
        else if (moonPhase.equals("waxingCrescent")) {
            return R.drawable.ic_moon_phase_waxing_crescent;
        }
        else if (moonPhase.equals("firstQuarter")) {
            return R.drawable.ic_moon_phase_first_quarter;
        }
        else if (moonPhase.equals("waxingGibbous")) {
            return R.drawable.ic_moon_phase_waxing_gibbous;
        }
        else if (moonPhase.equals("full")) {
            return R.drawable.ic_moon_phase_full;
        }
        else if (moonPhase.equals("waningGibbous")) {
            return R.drawable.ic_moon_phase_waning_gibbous;
        }
        else if (moonPhase.equals("thirdQuarter")) {
            return R.drawable.ic_moon_phase_third_quarter;
        }
        else if (moonPhase.equals("waningCrescent")) {
            return R.drawable.ic_moon_phase_waning_crescent;
        }
        else {
            return R.drawable.ic_moon_phase_new;
        }
    }

    /**
     * Returns corresponding string resource for the given moon phase name.
     */
    public static int getMoonPhaseString(String moonPhase) {
        // Takes the same names as getMoonPhaseIcon, but an unknown name maps to moon_unknown
        // rather than to the new moon text.
        if (moonPhase.equals("new")) {
            return R.string.moon_new;
        }
        else if (moonPhase.equals("waxingCrescent")) {
            return R.string.moon_waxing_crescent;
        }
        else if (moonPhase.equals("firstQuarter")) {
            return R.string.moon_first_quarter;
        }
        else if (moonPhase.equals("waxingGibbous")) {
            return R.string.moon_waxing_gibbous;
        }
        else if (moonPhase.equals("full")) {
            return R.string.moon_full;
        }
        else if (moonPhase.equals("waningGibbous")) {
            return R.string.moon_waning_gibbous;
        }
        else if (moonPhase.equals("thirdQuarter")) {
            return R.string.moon_third_quarter;
        }
        else if (moonPhase.equals("waningCrescent")) {
            return R.string.moon_waning_crescent;
        }
        else {
            return R.string.moon_unknown;
        }
    }

    /**
     * Returns "day" or "night" string based on the given weather object parameter.
     */
    public static String getDayOrNight(WeatherDataObject localObject) {
        // Returns the same words getFeelsLikeCondition uses as JSON keys for the day and night
        // thresholds.
        if (localObject.isNight()) {
            return "night";
        } else {
            return "day";
        }
    }

    /**
     * get timezone associated with given lat and lon.
     */
    private static void requestTimeZone(Context context, double lat, double lon, final GetTimeZoneCallback callback) {
        // Queries the Google Maps Time Zone API for the given point; the answer reaches the
        // callback asynchronously through the shared Volley queue.
        long timestamp = Calendar.getInstance().getTimeInMillis() / 1000L;
        String urlFormat = AppConstants.serverOr("https://maps.googleapis.com") + "/maps/api/timezone/json?location=%f,%f&timestamp=%d&key=%s";
        // The timestamp is in whole seconds since the epoch, as the service expects.
        String url = String.format(Locale.US, urlFormat, lat, lon, timestamp, "YOUR_GOOGLE_MAPS_API_KEY");
        JsonObjectApiRequest request = new JsonObjectApiRequest(Request.Method.GET, url, null,
                response -> onTimeZoneResponse(callback, response),
                error -> onTimeZoneError(callback, error));
        // The request is tagged with its coordinates, so requests for the same point share a tag
        // in RequestQueueManager.
        String tag = String.format(Locale.US, "%f,%f", lat, lon);
        RequestQueueManager.getInstance().addToRequestQueue(request, tag, context);
    }

    /**
     * Loads and caches the wallpaper override info from WallpaperOverrideInfo.json.
     */
    private static JSONObject loadWallpaperOverride(Context context) {
        // Reads the cache first; the asset is read and parsed only while the cache is empty.
        JSONObject result = WeatherAPIHelper.wallpaperOverrideInfo;
        if (result == null) {
            try {
                result = new JSONObject(AssetHelper.readAssetAsString(context, "WallpaperOverrideInfo.json"));
                // Cached only after a successful parse, so a broken asset is reread on each call
                // and null is returned.
                WeatherAPIHelper.wallpaperOverrideInfo = result;
            }
            catch (JSONException e) {
                CrashReporter.recordException(e);
            }
        }
        return result;
    }

    /**
     * This will fetch the weather and pass the result to the given listener.
     */
    private static void getWeather(Context context, WeatherDataObject localObject, double lat, double lon, String timeZoneId, String countryCode, String timeType, final String tag, final Integer index, boolean fromSearch, boolean fromWidget, RefreshWeatherResultListener listener) {
        Utilities.log(context, tag, "WeatherAPIHelper-> getWeather()");
        // A null, "--" or non two-letter code is replaced by the device locale's country. Example:
        // "USA" is replaced and "FR" is kept.
        if (countryCode == null || countryCode.equals("--") || countryCode.length() != 2) {
            countryCode = Locale.getDefault().getCountry();
        }
        // A fresh object is built, so only the id, city, location, geocoding state and wallpaper
        // settings carry over. No previous weather values reach the provider.
        final WeatherDataObject weatherDataObject = new WeatherDataObject();
        weatherDataObject.setId(localObject.getId());
        weatherDataObject.setCity(localObject.getCity());
        // Coordinates come from the arguments, not from localObject, so a GPS fix replaces the
        // stored location in the new object.
        weatherDataObject.setLat(lat);
        weatherDataObject.setLng(lon);
        weatherDataObject.setTimeZone(timeZoneId);
        weatherDataObject.setCountry(countryCode);
        weatherDataObject.setLastGeoCodingSuccess(localObject.isLastGeoCodingSuccess());
        weatherDataObject.setAccuWeatherMetaData(localObject.getAccuWeatherMetaData());
        weatherDataObject.setWallpaperId(localObject.getWallpaperId());
        weatherDataObject.setIsWallpaperOverride(localObject.getIsWallpaperOverride());

        // A null or empty theme is stored as the empty string, so the new object never carries a
        // null theme.
        String wallpaperTheme = "";
        if (localObject.getWallpaperTheme() != null && !localObject.getWallpaperTheme().isEmpty()) {
            wallpaperTheme = localObject.getWallpaperTheme();
        }
        weatherDataObject.setWallpaperTheme(wallpaperTheme);

        weatherDataObject.getWallpaperId().isEmpty();

        // The preference picks which provider goes first, and its callback switches to the other
        // one on failure. A value matching neither branch starts no fetch and calls no listener.
        WeatherProvider fetchOrderOption = AppPrefs.getFetchOrder(context);
        if (fetchOrderOption == WeatherProvider.FORECA) {
            // Fetch weather data from Foreca
            ForecaAPI.fetchWeather(
                    context,
                    weatherDataObject,
                    timeType,
                    createRetryCallback(context, index, WeatherProvider.FORECA, listener, tag, fromWidget, weatherDataObject, timeType)
            );
        }
        else if (fetchOrderOption == WeatherProvider.WEATHER_KIT) {
            // Fetch weather data from Weather Kit
            WeatherKitAPI.fetchWeather(
                    context,
                    weatherDataObject,
                    timeType,
                    createRetryCallback(context, index, WeatherProvider.WEATHER_KIT, listener, tag, fromWidget, weatherDataObject, timeType)
            );
        }
    }

    /**
     * Converts the given timestamp to time ago in string.
     * e.g.  5 minutes ago
     */
    public static String getTimeAgo(Context context, long ts, String suffix) {
        // Defaults that every branch below overwrites.
        String result = "1";
        String measure = "second";
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        // diff is in milliseconds, so ts must be epoch milliseconds, the unit saveWeatherResult
        // stores as the last refresh time.
        long diff = now-ts;
        // Bands: under 60 s uses seconds, under an hour uses minutes, under a day uses hours, and
        // anything longer uses days, so no band shows "0". Example: 90,000 ms gives "1" minutes,
        // and 7,200,000 ms gives "2" hours.
        if (diff < 60000) {
            result = String.format(Locale.US, "%d",(diff/1000));
            measure = context.getString(R.string.lbl_seconds);
        }
        else if (diff < 60*60*1000) {
            result = String.format(Locale.US, "%d",(diff/60000));
            measure = context.getString(R.string.lbl_last_refresh_time_measurement_minutes);
        }
        else if (diff < 60*60*1000*24) {
            result = String.format(Locale.US, "%d",(diff/(3600000)));
            measure = context.getString(R.string.lbl_hour);
        }
        else {
            result = String.format(Locale.US, "%d",(diff/(3600000*24)));
            measure = context.getString(R.string.lbl_day);
        }
        // Under one second, including a ts in the future that makes diff negative, the text is
        // forced to "1" with the literal word "second" instead of a string resource.
        if (diff < 1000) {
            result = "1";
            measure = "second";
        }
        // The resource format receives the number, the unit and the caller's suffix as three
        // arguments.
        return String.format(context.getString(R.string.lbl_last_refresh), result, measure, suffix);
    }

    /**
     * Stores the fetched weather data in the repository.
     */
    private static void saveWeatherResult(Context context, final String tag, final Integer index, final WeatherDataObject dataObject, final boolean fromWidget, RefreshWeatherResultListener listener) {
        // Reached only after a provider succeeds; the calling callback notifies the listener after
        // this returns.
        String apiUsed = dataObject.getDataSource();
        Utilities.log(context, tag, String.format(Locale.getDefault(), "WeatherAPIHelper->fetch and parse success  index:%s temp:%sF gps:%s,%s city:%s ts:%s api:%s", index, dataObject.getTemperature(WeatherDataObject.Units.US), dataObject.getLat(), dataObject.getLng(), dataObject.getCity(), dataObject.getLastRefeshed(), apiUsed));
        // The reload flag and the new epoch-millisecond refresh time are set before the object
        // goes into the list, so readers of the list see both.
        dataObject.setReloadDataOnFragmentFlag(true);
        dataObject.setLastRefeshed(Long.toString(Calendar.getInstance().getTimeInMillis()));
        // Set weatherDataObject in singleton array
        WeatherDataRepository.getInstance(context).getWeatherDataList().set(index, dataObject);
        // Only slot 0 refreshed from the widget updates the saved last location. The 5000 meter
        // check in refreshWeather compares against it.
        if (index == 0 && fromWidget) {
            // Coordinates are narrowed to float because AppPrefs stores them in that form.
            Float lat = (float) dataObject.getLat();
            Float lon = (float) dataObject.getLng();
            // Save current location to shared prefs
            AppPrefs.setLastLat(context, lat);
            AppPrefs.setLastLng(context, lon);
        }
    }

    /**
     * Return true if the given timestamp exceeds the range (not including edges).
     */
    public static boolean isNightTime(long timestamp, long sunriseTimestamp, long sunsetTimestamp, TimeZone timezone, boolean useDurationOfNight) {
        // Without useDurationOfNight, night is strictly before sunrise or after sunset, so the
        // exact sunrise and sunset instants count as day.
        boolean result = false;
        if (useDurationOfNight) {

            // The 6:00 and 18:00 marks fall on the current date in the given zone, not on the date
            // of timestamp.
            Calendar calendar = Calendar.getInstance(timezone);
            calendar.set(Calendar.HOUR_OF_DAY, 6); // set to 6 am
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long morning = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, 18); // set to 6 pm (in 24hr format)
            long evening = calendar.getTimeInMillis();

            // The day is widened to cover at least 6:00 to 18:00: it starts at the earlier of
            // sunrise and 6:00 and ends at the later of sunset and 18:00. Example: with sunrise
            // 7:00 and sunset 17:00, a timestamp at 17:30 is day here but night without the flag.
            long dayStart = sunriseTimestamp > morning ? morning : sunriseTimestamp;
            long dayEnd = sunsetTimestamp < evening ? evening : sunsetTimestamp;
            if (timestamp < dayStart || timestamp > dayEnd) {
                result = true;
            }
        } else {
            if (timestamp > sunsetTimestamp || timestamp < sunriseTimestamp) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Any failure reading the "timeZoneId" string, a missing key included, becomes
     * callback.onError; an exception thrown inside onTimeZoneReceived also ends up there.
     */
    private static void onTimeZoneResponse(GetTimeZoneCallback callback, JSONObject response) {
        try {
            callback.onTimeZoneReceived(response.getString("timeZoneId"));
        }
        catch (Exception e) {
            callback.onError();
        }

    }

    /**
     * The Volley error details are dropped; the caller only learns that the lookup failed.
     */
    private static void onTimeZoneError(GetTimeZoneCallback callback, VolleyError error) {
        callback.onError();
    }

    /**
     * Returns the symbolic name of the given moon phase
     */
    public static String getMoonPhaseName(Integer phase) {
        // phase is an angle in degrees; only the exact values 0, 90, 180 and 270 name the quarter
        // phases. Everything above 270, and any negative value or value of 360 or more, falls to
        // waningCrescent. Example: 45 gives waxingCrescent, while 300 and -10 give waningCrescent;
        // a null phase throws on unboxing.
        if (phase == 0) {
            return "new";
        }
        else if (phase > 0 && phase < 90) {
            return "waxingCrescent";
        }
        else if (phase == 90) {
            return "firstQuarter";
        }
        else if (phase > 90 && phase < 180) {
            return "waxingGibbous";
        }
        else if (phase == 180) {
            return "full";
        }
        else if (phase > 180 && phase < 270) {
            return "waningGibbous";
        }
        else if (phase == 270) {
            return "thirdQuarter";
        }
        else {
            return "waningCrescent";
        }
    }

    /**
     * Refresh weather, will request new GPS lat/lon
     * and call Foreca or Weather Kit
     * and return weather result through RefreshWeatherResultListener
     */
    public static void refreshWeather(final Context context, final String tag, final Integer tIndex,
                                       Boolean userEnabledGPS,
                                       GPSTracker gpsTracker, final Boolean fromWidget,
                                       final RefreshWeatherResultListener listener) {

        Utilities.log(context, tag, String.format(Locale.US, "WeatherAPIHelper->refreshWeather( tag:%s | tIndex:%d | userEnabledGPS:%b | fromWidget:%b)", tag, tIndex, userEnabledGPS, fromWidget));

        // Read before any check, so tIndex must be a valid index into the repository list; this
        // object is later refreshed or returned unchanged.
        final WeatherDataObject weatherDataObject = WeatherDataRepository.getInstance(context).getWeatherDataList().get(tIndex);

        // Either fine or coarse location permission is enough here.
        boolean hasPermission = false;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
            Utilities.log(context, tag, "WeatherAPIHelper->has fine access permission");
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
            Utilities.log(context, tag, "WeatherAPIHelper->has coarse access permission");
        }
        //If we don't have permission turn OFF GPS
        if (!hasPermission) {
            // Without any location permission the GPS mode becomes "NO", unless it was never set.
            if (!AppPrefs.getGpsMode(context).equals("NOT_SET")) {
                AppPrefs.setGpsMode(context, "NO");
            }
        }

        // On Android 10 the test ACCESS_BACKGROUND_LOCATION will also prevent widget refresh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
                && fromWidget) {
            // If we do not have ACCESS_BACKGROUND_LOCATION access and the refresh is coming from the widget we do not allow GPS refresh
            Utilities.log(context, tag, "WeatherAPIHelper->does not have background permission required for Android 10(29) or greater");
            hasPermission = false;
        }
        else {
            Utilities.log(context, tag, "WeatherAPIHelper->has background permission");
        }
        // If location services is disabled hasPermission is set to false
        if (!GPSTracker.getInstance(context).isLocationEnabled(context)) {
            // Disabled location services rule out GPS even when every permission is granted.
            hasPermission = false;
        }

        // if condition to recheck the first object on the weatherDataObjects array. If the first object is NOT the location that is set the gps mode in
        // the app this will always be false as the tIndex will never be 0,
        if (tIndex == 0 && userEnabledGPS && hasPermission) {
            // Using GPS for index 0
            Utilities.log(context, tag, "WeatherAPIHelper->GPS Weather Request");
            // The trace name depends on whether the caller's tag is "WIDGET_UTILS", so widget and
            // app GPS waits are measured separately; the trace stops when a location arrives.
            String gpsTraceName = tag.equals("WIDGET_UTILS") ? "GPS_RETURN_WIDGET" : "GPS_RETURN";
            final Trace trace = FirebasePerformance.getInstance().newTrace(gpsTraceName);
            trace.start();
            GPSTracker.getInstance(context).start(new GPSTracker.GpsListener() {
                @Override
                public void onLocation(Location location) {
                    Utilities.log(context, tag, "WeatherAPIHelper-> gps returned");
                    trace.stop();
                    Utilities.log(context, tag, "WeatherAPIHelper-> location sent to DB");
                    double lat = location.getLatitude();
                    double lon = location.getLongitude();

                    try {
                        // Attaches the current coordinates to crash reports; a failure here is
                        // only recorded and the refresh continues.
                        CrashReporter.setCrashKey("Lat_Lon", String.format("%f,%f", lat, lon));
                    }
                    catch (Exception e) { CrashReporter.recordException(e); }

                    try {
                        float[] distance = new float[1];
                        // Distance is measured from the location saved by saveWeatherResult after
                        // a widget refresh of slot 0.
                        Location.distanceBetween(AppPrefs.getLastLat(context), AppPrefs.getLastLng(context), lat, lon, distance);
                        //If the last reverse geocoding failed or we moved more than 5km, geocode again.
                        if (!weatherDataObject.isLastGeoCodingSuccess() || distance[0] > 5000) {
                            Utilities.log(context, tag, "WeatherAPIHelper-> geo coding required");
                            // Reverse geocoding runs asynchronously and continues in onGeoCoding,
                            // which decides whether to fetch.
                            Utilities.reverseGeocode(context, lat, lon, (georesult) -> onGeoCoding(weatherDataObject, context, tag, tIndex, lat, lon, listener, fromWidget, georesult));
                        }
                        else {
                            // A fetch happens only when the data is stale or its observation
                            // location is "darksky.net"; otherwise the cached object is returned
                            // with both flags false. This fetch uses the new GPS coordinates and
                            // the device time zone.
                            if (weatherDataObject.isWeatherDataStale(context) || weatherDataObject.getObservationLocation().equals("darksky.net")) {
                                fetchWeatherForLocation(context,
                                        tag,
                                        tIndex,
                                        weatherDataObject,
                                        lat,
                                        lon,
                                        false,
                                        true,
                                        fromWidget,
                                        listener);
                            }
                            else {
                                Utilities.log(context, tag, "WeatherAPIHelper-> data is fresh - return it 2");
                                listener.onResult(tIndex, weatherDataObject, false, false);
                            }
                        }
                    }
                    catch (Exception e) {
                        CrashReporter.recordException(e);
                        Utilities.log(context, tag, " WeatherAPIHelper-> exception - return weather with last coordinated");
                        Utilities.log(context, tag, " WeatherAPIHelper-> exception - " + e.getLocalizedMessage());
                        // After an exception the stored coordinates and stored time zone are used
                        // instead of the GPS fix.
                        if (weatherDataObject.isWeatherDataStale(context) || weatherDataObject.getObservationLocation().equals("darksky.net")) {
                            fetchWeatherForLocation(context,
                                    tag,
                                    tIndex,
                                    weatherDataObject,
                                    weatherDataObject.getLat(),
                                    weatherDataObject.getLng(),
                                    false,
                                    false,
                                    fromWidget,
                                    listener);
                        }
                        else {
                            Utilities.log(context, tag, "WeatherAPIHelper-> data is fresh - return it 3");
                            listener.onResult(tIndex, weatherDataObject, false, false);
                        }
                    }
                }

                @Override
                public void onTimeout() {
                    Utilities.log(context, tag, "WeatherAPIHelper->Standard Weather Request Due to GPS Timeout");
                    // On timeout the same staleness rule applies, using the stored coordinates and
                    // stored time zone.
                    if (weatherDataObject.isWeatherDataStale(context) || weatherDataObject.getObservationLocation().equals("darksky.net")) {
                        fetchWeatherForLocation(context,
                                tag,
                                tIndex,
                                weatherDataObject,
                                weatherDataObject.getLat(),
                                weatherDataObject.getLng(),
                                false,
                                false,
                                fromWidget,
                                listener);
                    }
                    else {
                        listener.onResult(tIndex, weatherDataObject, false, false);
                        Utilities.log(context, tag, "WeatherAPIHelper-> data is fresh - return it 1");
                    }
                }
            });
        }
        else {
            Utilities.log(context, tag, "WeatherAPIHelper->Standard Weather Request (NO GPS)");
            // Without GPS the stored coordinates, country and time zone are used, under the same
            // staleness rule.
            if (weatherDataObject.isWeatherDataStale(context) || weatherDataObject.getObservationLocation().equals("darksky.net")) {
                fetchWeatherForLocation(context,
                        tag,
                        tIndex,
                        weatherDataObject,
                        weatherDataObject.getLat(),
                        weatherDataObject.getLng(),
                        false,
                        false,
                        fromWidget,
                        listener);
            }
            else {
                listener.onResult(tIndex, weatherDataObject, false, false);
                Utilities.log(context, tag, "WeatherAPIHelper-> data is fresh - return it 1");
            }
        }
    }

    /**
     * Resolves the time zone and country, then starts getWeather, looking up the time zone only
     * when it is missing. The tag "_WIDGET_REFRESH" selects the "_WIDGET" time type; any other tag
     * selects the empty one.
     */
    public static void fetchWeatherForLocation(Context context, String tag, Integer index,
                                               WeatherDataObject weatherDataObject, double lat,
                                               double lon, boolean useDeviceCountryCode,
                                               boolean useDeviceTimezone, boolean fromWidget, RefreshWeatherResultListener listener) {
        String timeType = tag.equals("_WIDGET_REFRESH") ? "_WIDGET" : "";
        String timeZoneId = useDeviceTimezone ? TimeZone.getDefault().getID() : weatherDataObject.getTimeZone();
        // null, "--" and the empty string all count as a missing time zone; with useDeviceTimezone
        // set, the device zone is used and no lookup happens.
        boolean needToGetTimeZone = timeZoneId == null || timeZoneId.equals("--") || timeZoneId.isEmpty();
        // The country code is not checked here; getWeather replaces an unusable one with the
        // device locale's country.
        String countryCode = useDeviceCountryCode ? Locale.getDefault().getCountry() : weatherDataObject.getCountry();
        if (needToGetTimeZone) {//don't send lat/lon to Google if it's not needed
            Utilities.log(context, tag, "WeatherAPIHelper-> fetch timezone");
            requestTimeZone(context, lat, lon, new GetTimeZoneCallback() {
                @Override
                public void onTimeZoneReceived(String timeZone) {
                    fetchWeather(context, weatherDataObject, lat, lon, timeZone, countryCode, timeType, tag, index, false, fromWidget, listener);
                }

                @Override
                public void onError() {
                    // If the lookup fails, the fetch still goes ahead with the original value,
                    // which may be null, "--" or empty.
                    fetchWeather(context, weatherDataObject, lat, lon, timeZoneId, countryCode, timeType, tag, index, false, fromWidget, listener);
                }
            });
        }
        else {
            getWeather(context, weatherDataObject, lat, lon, timeZoneId, countryCode, timeType, tag, index, false, fromWidget, listener);
        }
    }

    //region Geocoding
    private static void onGeoCoding(WeatherDataObject weatherDataObject, Context context,
                                    String tag, Integer index, double lat, double lon,
                                    RefreshWeatherResultListener listener, Boolean fromWidget, GeoResult georesult) {
        // Status 1 fetches with the geocoded city; 2 and 3 fetch with whatever city the result
        // holds; 4 reports an error. Any other status starts no fetch and calls no listener.
        int geoCode = georesult.getStatus();
        String city = georesult.getCityName();
        if (geoCode == 1) {//Given latitude and longitude a city could be determined

                logGeocodingResult(context, "success");
                Utilities.log(context, tag, "WeatherAPIHelper-> geo coding success");
                // Marking success lets the next GPS refresh skip geocoding unless the device has
                // moved more than 5000 meters.
                weatherDataObject.setLastGeoCodingSuccess(true);
                weatherDataObject.setCity(city);
                fetchWeatherForLocation(context, tag, index, weatherDataObject, lat, lon, true, true, fromWidget, listener);

        }
        else if (geoCode == 2 || geoCode == 3 || geoCode == 4) {//no city was found give the latitude and longitude geo coding may need to be tried again during retry
            String fromWidgetString = "";
            if (fromWidget) {//if we are refreshing the widget note it in the logs.
                fromWidgetString = " *from widget";
            }
            // Marking failure makes the next GPS refresh geocode again whatever the distance.
            weatherDataObject.setLastGeoCodingSuccess(false);
            if (geoCode == 4) {
                //If there was an issue reverse geocoding and we do not have a last location to use we must show an error
                logGeocodingResult(context, "fail - show refresh " + fromWidgetString);
                Utilities.log(context, tag, "WeatherAPIHelper-> show retry - geo coding failed " + fromWidgetString + ":" + georesult.getError().getLocalizedMessage());
                listener.onError(new Exception("geo coding failed"));
            }
            else {
                logGeocodingResult(context, "fail - used last location " + fromWidgetString);
                Utilities.log(context, tag, "WeatherAPIHelper-> show Unknown location - geo coding failed " + fromWidgetString + ":" + georesult.getError().getLocalizedMessage());
                // If reverse geocoding fails but we have a last location to use then use it.
                weatherDataObject.setCity(city);
                // Device country and time zone are used, as in the success branch.
                fetchWeatherForLocation(context, tag, index, weatherDataObject, lat, lon, true, true, fromWidget, listener);
            }
            // Recorded for statuses 2, 3 and 4 alike.
            CrashReporter.recordException(georesult.getError());
        }
        // Set for every status, including ones that take neither branch.
        CrashReporter.setCrashKey("Location_0", city);
    }
    //endregion

    public static void logGeocodingResult(Context context, String resultString) {
        // Sends a "city_geocoding" Analytics event with the outcome as its "result" parameter;
        // onGeoCoding calls it for success and for each failure path.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("result", resultString);
        firebaseAnalytics.logEvent("city_geocoding", bundle);
    }
}
