package app.alerts;

import java.io.Serializable;

/**
 * One weather alert of a location. Serializable, since the alert list travels to
 * WeatherAlertActivity in the "alerts" extra.
 */
public class WeatherAlert implements Serializable {

    private final String title;
    private final String description;
    private final long startTime;
    private final long endTime;
    private final String url;

    public WeatherAlert(String title, String description, long startTime, long endTime, String url) {
        this.title = title;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** Epoch milliseconds. */
    public long getStartTime() {
        return startTime;
    }

    /** Epoch milliseconds. */
    public long getEndTime() {
        return endTime;
    }

    public String getUrl() {
        return url;
    }
}
