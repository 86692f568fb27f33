package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.midavia.weatherapps.backend.weatherapi.WeatherAPIHelper;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's stored settings, in the "user_settings" file the screens read too. One stored value
 * per meaning: every accessor of one meaning reads and writes the same key.
 */
public abstract class AppPrefs {

    public static final String PREFS_NAME = "user_settings";

    /** The paid state, whichever name reads it (prime, premium, subscribed, paid user). */
    public static final String KEY_PAID = "is_prime";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static boolean isPaidUser(Context context) {
        return prefs(context).getBoolean(KEY_PAID, false);
    }

    // HomeActivity's settings.

    /** Ads removed (ad-free), whichever name reads it. */
    public static final String KEY_AD_FREE = "is_ads_removed";
    public static final String KEY_THEME = "selected_theme";
    public static final String KEY_DATA_AGREEMENT = "data_agreement_date";
    public static final String KEY_DATA_OPT_OUT = "data_opt_out_date";

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLongPref(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isAdFree(Context context) {
        return prefs(context).getBoolean(KEY_AD_FREE, false);
    }

    public static boolean isSubscribed(Context context) {
        return isPaidUser(context);
    }

    public static void setSubscribed(Context context, boolean subscribed) {
        putBoolean(context, KEY_PAID, subscribed);
    }

    /** The selected wallpaper theme's id; "grumpy" until one is chosen. */
    public static String getTheme(Context context) {
        return prefs(context).getString(KEY_THEME, "grumpy");
    }

    public static void setTheme(Context context, String theme) {
        saveString(context, KEY_THEME, theme);
    }

    /** The themes the user owns (active purchases), replacing the stored set. */
    public static void setActiveThemes(Context context, Set<String> themes) {
        prefs(context).edit().putStringSet("owned_themes", new HashSet<>(themes)).apply();
    }

    public static Set<String> getOwnedThemes(Context context) {
        return new HashSet<>(prefs(context).getStringSet("owned_themes", new HashSet<>()));
    }

    /**
     * The last known location, stored as decimal strings ("last_lat", "last_lng") as UserSettings
     * and HomeActivity read them.
     */
    public static double getLastLat(Context context) {
        return Double.parseDouble(prefs(context).getString("last_lat", "-53.54030739"));
    }

    public static void setLastLat(Context context, double lat) {
        saveString(context, "last_lat", Double.toString(lat));
    }

    public static double getLastLng(Context context) {
        return Double.parseDouble(prefs(context).getString("last_lng", "-7.734375"));
    }

    public static void setLastLng(Context context, double lng) {
        saveString(context, "last_lng", Double.toString(lng));
    }

    /**
     * Consent is the data agreement's date, unless an opt-out came after it. Both are stored in
     * seconds.
     */
    public static boolean hasDataConsent(Context context) {
        String optIn = getDataOptInTimestamp(context);
        String optOut = getDataOptOutTimestamp(context);
        return !optIn.isEmpty() && (optOut.isEmpty() || Long.parseLong(optIn) > Long.parseLong(optOut));
    }

    public static String getDataOptInTimestamp(Context context) {
        return prefs(context).getString(KEY_DATA_AGREEMENT, "");
    }

    public static String getDataOptOutTimestamp(Context context) {
        return prefs(context).getString(KEY_DATA_OPT_OUT, "");
    }

    /** The widgets' weather API usage, each a JSON array string ("" when none). */
    public static String getFreeApiArray(Context context) {
        return prefs(context).getString("free_api_array", "");
    }

    public static String getPremiumApiArray(Context context) {
        return prefs(context).getString("premium_api_array", "");
    }

    public static String getFreeApiFailArray(Context context) {
        return prefs(context).getString("free_api_fail_array", "");
    }

    /** The condition and image index the free widget shows, for its page's wallpaper. */
    public static String getWidgetCondition(Context context) {
        return prefs(context).getString("widget_condition", "");
    }

    public static int getWidgetWallpaperIndex(Context context) {
        return prefs(context).getInt("widget_wallpaper_index", -1);
    }

    /** The widgets' city; "current" is the current location (the first page). */
    public static String getFreeWidgetCity(Context context) {
        return prefs(context).getString("free_widget_city", "current");
    }

    public static void saveFreeWidgetCity(Context context, String city) {
        saveString(context, "free_widget_city", city);
    }

    public static String getPremiumWidgetCity(Context context) {
        return prefs(context).getString("premium_widget_city", "current");
    }

    public static void savePremiumWidgetCity(Context context, String city) {
        saveString(context, "premium_widget_city", city);
    }

    /** The free widget's config is its city. */
    public static String getFreeWidgetConfig(Context context) {
        return getFreeWidgetCity(context);
    }

    public static void setFreeWidgetConfig(Context context, String config) {
        saveFreeWidgetCity(context, config);
    }

    /** The placed widgets' ids, -1 while none is placed. */
    public static int getFreeWidgetId(Context context) {
        return prefs(context).getInt("free_widget_id", -1);
    }

    public static void setFreeWidgetId(Context context, int id) {
        prefs(context).edit().putInt("free_widget_id", id).apply();
    }

    public static void saveFreeWidgetId(Context context, int id) {
        setFreeWidgetId(context, id);
    }

    public static int getPremiumWidgetId(Context context) {
        return prefs(context).getInt("premium_widget_id", -1);
    }

    public static void savePremiumWidgetId(Context context, int id) {
        prefs(context).edit().putInt("premium_widget_id", id).apply();
    }

    /** The free widget's last refresh in ms, 0 for never. */
    public static void setFreeWidgetLastUpdate(Context context, long time) {
        putLong(context, "free_widget_last_update", time);
    }

    public static void setLastRefreshTime(Context context, long time) {
        setFreeWidgetLastUpdate(context, time);
    }

    public static void saveWidgetLocation(Context context, double lat, double lng) {
        prefs(context).edit().putFloat("free_widget_lat", (float) lat).putFloat("free_widget_lng", (float) lng).apply();
    }

    public static void setFreeWidgetEnabled(Context context, boolean enabled) {
        putBoolean(context, "free_widget_enabled", enabled);
    }

    /** Set when a second widget is refused, so its deletion keeps the placed widget's settings. */
    public static boolean isWidgetDeleteIgnored(Context context) {
        return prefs(context).getBoolean("widget_delete_ignored", false);
    }

    public static void setWidgetDeleteIgnored(Context context, boolean ignored) {
        putBoolean(context, "widget_delete_ignored", ignored);
    }

    /** The YES/NO/NOT_SET GPS choice ("gps_enabled"), as the weather refresh reads it. */
    public static String getGpsMode(Context context) {
        return prefs(context).getString("gps_enabled", "NOT_SET");
    }

    public static void setGpsMode(Context context, String mode) {
        saveString(context, "gps_enabled", mode);
    }

    /**
     * The weather provider fetched first ("weather_provider"; WEATHER_KIT until another is
     * stored); the other one is the fallback.
     */
    public static WeatherAPIHelper.WeatherProvider getFetchOrder(Context context) {
        String name = prefs(context).getString("weather_provider", WeatherAPIHelper.WeatherProvider.WEATHER_KIT.name());
        return name.equals(WeatherAPIHelper.WeatherProvider.FORECA.name()) ? WeatherAPIHelper.WeatherProvider.FORECA : WeatherAPIHelper.WeatherProvider.WEATHER_KIT;
    }

    /** The YES/NO/NOT_SET GPS choice ("gps_enabled"); the widget's city selection sets "YES". */
    public static void setLocationPermissionGranted(Context context, String state) {
        setGpsMode(context, state);
    }

    /** The YES/NO/NOT_SET GPS choice ("gps_enabled"), as the locations editor reads it. */
    public static String getLocationPermissionState(Context context) {
        return getGpsMode(context);
    }

    public static void setLocationPermissionState(Context context, String state) {
        setGpsMode(context, state);
    }

    /**
     * The weather page skips its fetches while this is 1 and the GPS choice is unset
     * ("provider_selection_state", 0 until set).
     */
    public static int getProviderSelectionState(Context context) {
        return prefs(context).getInt("provider_selection_state", 0);
    }

    /** The weather provider in use: the one fetched first. */
    public static WeatherAPIHelper.WeatherProvider getWeatherProvider(Context context) {
        return getFetchOrder(context);
    }

    /** Units: metric unless the user chose US ("metric_system"). */
    public static boolean isMetric(Context context) {
        return prefs(context).getBoolean("metric_system", true);
    }

    /** Adds one to a long counter, such as FREE_WIDGET_CLICK_COUNT. */
    public static void incrementCounter(Context context, String key) {
        putLong(context, key, getLongPref(context, key) + 1);
    }

    /** The install time in ms, 0 while unset. */
    public static long getCreatedAt(Context context) {
        return getLongPref(context, "created_at");
    }

    public static void setCreatedAt(Context context, long createdAt) {
        putLong(context, "created_at", createdAt);
    }

    public static Date getCreatedAtDate(Context context) {
        return new Date(getCreatedAt(context));
    }

    /** The version whose upgrade steps last ran, "na" before any. */
    public static String getInstallVersion(Context context) {
        return prefs(context).getString("install_version", "na");
    }

    public static void setInstallVersion(Context context, String version) {
        saveString(context, "install_version", version);
    }

    public static void setFirstVersionName(Context context, String versionName) {
        saveString(context, "first_version_name", versionName);
    }

    public static String getSubExperimentName(Context context) {
        return prefs(context).getString("sub_experiment_name", "");
    }

    public static boolean isBetaTester(Context context) {
        return prefs(context).getBoolean("beta_tester", false);
    }

    public static String getLastPrefsTime(Context context) {
        return prefs(context).getString("last_prefs_time", "");
    }

    // The onboarding and paywall screens' values.

    public static float getFloat(Context context, String key) {
        return prefs(context).getFloat(key, 0f);
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    /** Set after a paywall purchase, for the screens behind it to reload in the paid state. */
    public static void setNeedsRefresh(Context context, boolean needsRefresh) {
        putBoolean(context, "needs_refresh", needsRefresh);
    }

    public static void setSubscriptionShown(Context context, boolean shown) {
        putBoolean(context, "subscription_shown", shown);
    }

    /** The last help or privacy page's main section, as SupportPageFragment fetched it. */
    public static void savePageContent(Context context, String html) {
        saveString(context, "page_content", html);
    }

    // Wallpapers and the theme store (WallpaperDB, ThemeGridImageAdapter).

    public static SharedPreferences getPrefs(Context context) {
        return prefs(context);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        saveString(context, key, value);
    }

    public static boolean isFlagSet(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /** The selected theme: the value getTheme reads. */
    public static String getSelectedTheme(Context context) {
        return getTheme(context);
    }

    /** The themes a "-shuffle" theme picks from; a copy the caller may change. */
    public static Set<String> getShuffleThemes(Context context) {
        return new HashSet<>(prefs(context).getStringSet("shuffle_themes", new HashSet<>()));
    }

    /** File names of the override wallpapers already shown (each is shown once). */
    public static Set<String> getConsumedOverrides(Context context) {
        return new HashSet<>(prefs(context).getStringSet("consumed_overrides", new HashSet<>()));
    }

    public static void addConsumedOverride(Context context, String fileName) {
        Set<String> consumed = getConsumedOverrides(context);
        consumed.add(fileName);
        prefs(context).edit().putStringSet("consumed_overrides", consumed).apply();
    }
}
