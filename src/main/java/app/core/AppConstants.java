package app.core;

/**
 * Abstract, so it is never instantiated; it holds only static values.
 */
public abstract class AppConstants {

    /** Preferences file of the "build your own" theme JSON, and the key of the JSON inside it. */
    public static final String THEME_PREFS = "theme_prefs";

    /**
     * Path, under radarServer(), of a radar frame's whole-world tile (zoom 0), fetched to see
     * whether the frame exists; %s is the frame time in unix seconds.
     */
    public static final String RADAR_CHECK_URL = "/v2/radar/%s/256/0/0/0/2/1_1.png";

    /**
     * The radar tile server. The system property "radar.server" (e.g. http://localhost:8080)
     * points the app at another one; it is read at each use.
     */
    public static String radarServer() {
        return System.getProperty("radar.server", "https://radar-tiles.example");
    }
}
