/*
 * Wraps one SharedPreferences file behind a lazily created singleton. Each getter reads its key on
 * every call and returns the default shown when the key is unset. Each setter writes with apply.
 * Two values live only in memory, refreshInterval and the session start time, and both are lost
 * once the instance is released and recreated.
 */
package com.midavia.weatherapps;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one settings singleton. Every value is kept in the "user_settings" preferences under
 * the keys HomeActivity.saveSettings writes, so other readers of those keys (for example the GPS
 * choice "gps_enabled" or the units "metric_system") see the same stored value.
 */
public class UserSettings {

    /**
     * Shared by every caller of getInstance until release clears it.
     */
    private static UserSettings instance;

    /**
     * How old a page's weather may get before it is fetched again, in milliseconds.
     */
    public long refreshInterval = 30 * 60 * 1000L;

    private final SharedPreferences prefs;
    /**
     * Zero means no session is running; startSession sets it to the current epoch milliseconds.
     */
    private long sessionStart;

    private UserSettings(Context context) {
        // The preferences are opened from the application context, so the context passed in is not
        // kept by the singleton.
        prefs = context.getApplicationContext().getSharedPreferences("user_settings", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling it first at the same time still share one instance.
     */
    public static synchronized UserSettings getInstance(Context context) {
        if (instance == null) {
            instance = new UserSettings(context);
        }
        return instance;
    }

    /**
     * Drops the shared instance; the next getInstance reads the stored values again.
     */
    public void release() {
        synchronized (UserSettings.class) {
            // An instance that was already replaced leaves the newer one in place.
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void startSession() {
        sessionStart = System.currentTimeMillis();
    }

    /**
     * Ends a session that was started, counting it as one run.
     */
    public void endSession() {
        // Without a preceding startSession nothing is counted, and a second endSession adds
        // nothing: start, end, end raises run_count from 4 to 5 only once.
        if (sessionStart > 0) {
            // The stored count is read and then written back plus one, as two separate calls.
            setRunCount(getRunCount() + 1);
            sessionStart = 0;
        }
    }

    public void incrementBannerAdCount() {
        // Reads the stored count and writes it back one higher, like the Kochava counter below.
        setBannerAdCount(getBannerAdCount() + 1);
    }

    public void incrementKochavaBannerAdCount() {
        setKochavaBannerAdCount(getKochavaBannerAdCount() + 1);
    }

    private void putBoolean(String key, boolean value) {
        // apply returns before the value reaches disk, but a getter called right after already
        // sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean isMetric() {
        // Metric is the default when no units were ever chosen.
        return prefs.getBoolean("metric_system", true);
    }

    public void setMetric(boolean metric) {
        putBoolean("metric_system", metric);
    }

    /**
     * "YES", "NO" or "NOT_SET".
     */
    public String getGpsEnabled() {
        return prefs.getString("gps_enabled", "NOT_SET");
    }

    public void setGpsEnabled(String gpsEnabled) {
        putString("gps_enabled", gpsEnabled);
    }

    public double getLastLat() {
        // Coordinates are stored as strings made by Double.toString and parsed back, so they keep
        // full double precision; an unset key gives the default literal.
        return Double.parseDouble(prefs.getString("last_lat", "-53.54030739"));
    }

    public void setLastLat(double lastLat) {
        putString("last_lat", Double.toString(lastLat));
    }

    public double getLastLng() {
        return Double.parseDouble(prefs.getString("last_lng", "-7.734375"));
    }

    public void setLastLng(double lastLng) {
        putString("last_lng", Double.toString(lastLng));
    }

    public String getLastWallpaper() {
        return prefs.getString("last_wallpaper", "01_13_02_partly_cloudy_day.jpg");
    }

    public void setLastWallpaper(String lastWallpaper) {
        putString("last_wallpaper", lastWallpaper);
    }

    public boolean isDataScrolled() {
        return prefs.getBoolean("data_scrolled", false);
    }

    public void setDataScrolled(boolean dataScrolled) {
        putBoolean("data_scrolled", dataScrolled);
    }

    public boolean isThemeStoreViewed() {
        return prefs.getBoolean("theme_store_viewed", false);
    }

    public void setThemeStoreViewed(boolean viewed) {
        putBoolean("theme_store_viewed", viewed);
    }

    public boolean isMyThemesViewed() {
        return prefs.getBoolean("my_themes_viewed", false);
    }

    public void setMyThemesViewed(boolean viewed) {
        putBoolean("my_themes_viewed", viewed);
    }

    public long getRatedAtCount() {
        return prefs.getLong("rated_at_count", 0);
    }

    public void setRatedAtCount(long count) {
        // Written directly because there is no long helper like putInt.
        prefs.edit().putLong("rated_at_count", count).apply();
    }

    public int getRunCount() {
        return prefs.getInt("run_count", 0);
    }

    public void setRunCount(int count) {
        putInt("run_count", count);
    }

    public int getParseInterval() {
        // Gives 3 until a value has been stored.
        return prefs.getInt("parse_interval", 3);
    }

    public void setParseInterval(int interval) {
        putInt("parse_interval", interval);
    }

    public int getBannerAdCount() {
        return prefs.getInt("banner_ad_count", 0);
    }

    public void setBannerAdCount(int count) {
        putInt("banner_ad_count", count);
    }

    public int getInterstitialAdCount() {
        return prefs.getInt("interstitial_ad_count", 0);
    }

    public void setInterstitialAdCount(int count) {
        putInt("interstitial_ad_count", count);
    }

    public int getNativeAdCount() {
        return prefs.getInt("native_ad_count", 0);
    }

    public void setNativeAdCount(int count) {
        putInt("native_ad_count", count);
    }

    public int getNativeAdCountB() {
        return prefs.getInt("native_ad_count_b", 0);
    }

    public void setNativeAdCountB(int count) {
        putInt("native_ad_count_b", count);
    }

    public int getKochavaBannerAdCount() {
        return prefs.getInt("kochava_banner_ad_count", 0);
    }

    public void setKochavaBannerAdCount(int count) {
        putInt("kochava_banner_ad_count", count);
    }

    public boolean isPushUpdates() {
        return prefs.getBoolean("push_updates", true);
    }

    public void setPushUpdates(boolean pushUpdates) {
        putBoolean("push_updates", pushUpdates);
    }

    public boolean isKochavaAttributionSent() {
        return prefs.getBoolean("kochava_attribution_sent", false);
    }

    public void setKochavaAttributionSent(boolean sent) {
        putBoolean("kochava_attribution_sent", sent);
    }

    public boolean isEnteredStore() {
        return prefs.getBoolean("entered_store", false);
    }

    public void setEnteredStore(boolean entered) {
        putBoolean("entered_store", entered);
    }

    public boolean isEnteredThemes() {
        return prefs.getBoolean("entered_themes", false);
    }

    public void setEnteredThemes(boolean entered) {
        putBoolean("entered_themes", entered);
    }
}
