package app.core;

import android.content.Context;
import android.content.SharedPreferences;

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
}
