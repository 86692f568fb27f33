package app.weather.icons;

import android.content.Context;
import android.content.SharedPreferences;

import com.midavia.weatherapps.db.models.WeatherDataObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

/**
 * The saved cities, one WeatherDataObject per home page (page 0 is the current location when GPS
 * is on), with the weather last fetched for each. saveWeatherDataList keeps the cities (id, name,
 * country, coordinates, time zone) across starts, as JSON in the "weather_data" preferences; their
 * weather is fetched again after a start.
 */
public class WeatherDataRepository {

    private static final String PREFS_NAME = "weather_data";
    private static final String KEY_LOCATIONS = "locations";

    /** One repository per Application (the app has one; each Robolectric test has its own). */
    private static final Map<Context, WeatherDataRepository> instances = new WeakHashMap<>();

    private final SharedPreferences prefs;
    private List<WeatherDataObject> weatherDataList = new ArrayList<>();
    private WeatherDataObject currentLocationData;

    private WeatherDataRepository(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            JSONArray saved = new JSONArray(prefs.getString(KEY_LOCATIONS, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject city = saved.getJSONObject(i);
                WeatherDataObject location = new WeatherDataObject();
                location.setId(city.getString("id"));
                location.setCity(city.optString("city", "--"));
                location.setCountry(city.optString("country", "--"));
                location.setLat(city.getDouble("lat"));
                location.setLng(city.getDouble("lng"));
                location.setTimeZone(city.optString("timeZone", "--"));
                location.setLastGeoCodingSuccess(city.getBoolean("geocoded"));
                weatherDataList.add(location);
            }
        } catch (JSONException e) {
            weatherDataList = new ArrayList<>();
        }
        // A first start has page 0 only: the current location, a "--" placeholder until located.
        if (weatherDataList.isEmpty()) {
            weatherDataList.add(new WeatherDataObject());
        }
    }

    public static synchronized WeatherDataRepository getInstance(Context context) {
        WeatherDataRepository instance = instances.get(context.getApplicationContext());
        if (instance == null) {
            instance = new WeatherDataRepository(context);
            instances.put(context.getApplicationContext(), instance);
        }
        return instance;
    }

    /** The list itself: a change to it (e.g. a fetch result set at its index) changes the pages. */
    public List<WeatherDataObject> getWeatherDataList() {
        return weatherDataList;
    }

    public void setWeatherDataList(List<WeatherDataObject> list) {
        weatherDataList = list;
    }

    public WeatherDataObject getWeatherData(int index) {
        return weatherDataList.get(index);
    }

    /** Writes the cities of the list as they are now. */
    public void saveWeatherDataList() {
        JSONArray saved = new JSONArray();
        try {
            for (WeatherDataObject location : weatherDataList) {
                saved.put(new JSONObject()
                        .put("id", location.getId())
                        .put("city", location.getCity())
                        .put("country", location.getCountry())
                        .put("lat", location.getLat())
                        .put("lng", location.getLng())
                        .put("timeZone", location.getTimeZone())
                        .put("geocoded", location.isLastGeoCodingSuccess()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString(KEY_LOCATIONS, saved.toString()).apply();
    }

    /** The current (GPS) location while the locations screen edits the list; null when GPS is off. */
    public WeatherDataObject getCurrentLocationData() {
        return currentLocationData;
    }

    public void setCurrentLocationData(WeatherDataObject data) {
        currentLocationData = data;
    }

    /** A calendar at the epoch time in milliseconds, in the time zone with that id. */
    public Calendar getCalendar(long epochMillis, String timeZoneId) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
        calendar.setTimeInMillis(epochMillis);
        return calendar;
    }
}
