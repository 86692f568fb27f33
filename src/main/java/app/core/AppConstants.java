package app.core;

/**
 * Abstract, so it is never instantiated; it holds only static values.
 */
public abstract class AppConstants {

    /** Preferences file of the "build your own" theme JSON, and the key of the JSON inside it. */
    public static final String THEME_PREFS = "theme_prefs";

    /** Extra of the free widget's tap, which HomeActivity reads to open the widget's city. */
    public static final String EXTRA_FROM_WIDGET = "is_from_free_widget";

    /** Extra of the expired widget's tap: the configure screen goes to the widget paywall. */
    public static final String EXTRA_SUBSCRIPTION_EXPIRED = "subscription_expired";

    /**
     * Path, under radarServer(), of a radar frame's whole-world tile (zoom 0), fetched to see
     * whether the frame exists; %s is the frame time in unix seconds.
     */
    public static final String RADAR_CHECK_URL = "/v2/radar/%s/256/0/0/0/2/1_1.png";

    /**
     * The outside servers' base URL: realBase (e.g. "https://pfa.foreca.com"), unless the system
     * property "stub.server" (e.g. http://127.0.0.1:8089) is set. That one setting points every
     * request the app makes to the weather providers, the time zone lookup, the help pages and
     * the radar at the local stand-in server (stubs/standin/StandInServer); it is read at each use.
     */
    public static String serverOr(String realBase) {
        return System.getProperty("stub.server", realBase);
    }

    /** The radar tile server. */
    public static String radarServer() {
        return serverOr("https://radar-tiles.example");
    }

    /** Prefs key: the widget paywall's purchase went through. */
    public static final String WIDGET_PURCHASED = "widget_purchased";

    /** Preferences file of the wallpapers' show counts, keyed by image id. */
    public static final String WALLPAPER_PREFS_NAME = "wallpaper_counts";

    /** Preferences file of each theme's last server update time (ms), keyed by theme id. */
    public static final String THEME_UPDATE_PREFS = "theme_updates";

    /** AppPrefs key: dev mode, which switches WallpaperDB to the dev collections and bucket. */
    public static final String DEV_MODE_KEY = "dev_mode";

    /** AppPrefs key: the theme of the last wallpaper picked. */
    public static final String WALLPAPER_PREF_KEY = "last_wallpaper_theme";
}
