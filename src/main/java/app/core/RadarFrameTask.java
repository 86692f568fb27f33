/*
 * Builds a radar tile URL template off the main thread and hands it to a callback on the main
 * thread. doInBackground probes the server for the current ten-minute frame, then calls buildUrl.
 * buildUrl takes the frame time from the constructor value or from currentTimestamp and stores it
 * in frameTime. The returned string still holds three %d placeholders for the caller to fill.
 */
package app.core;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.midavia.weatherapps.utils.RadarOverlayURLResponse;
import com.midavia.weatherapps.utils.Utilities;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;

public class RadarFrameTask extends AsyncTask<Void, Void, String> {

    /**
     * Public and invoked in onPostExecute without a null check, so it must be set before the task
     * finishes.
     */
    public RadarOverlayURLResponse callback;
    private String radarCode;

    // frame time in milliseconds.
    private Long frameTimeMillis;
    private String frameTime;

    public RadarFrameTask(String radarCode, Long frameTime, RadarOverlayURLResponse callback) {
        this.radarCode = radarCode;
        this.callback = callback;
        this.frameTimeMillis = frameTime;
    }

    private String buildUrl() {
        // Zero selects the current ten-minute frame; any other value is milliseconds cut to whole
        // seconds, so 90500 becomes "90".
        if(frameTimeMillis==0L) {
            frameTime = currentTimestamp();
        } else {
            frameTime = String.format(Locale.ENGLISH, "%d", frameTimeMillis / 1000);
        }
        return AppConstants.radarServer() + "/v2/radar/" + frameTime + "/256/%d/%d/%d/2/1_1.png";
    }

    private boolean urlExists(String theUrl) {
        try {
            // Only HTTP 200 counts as present. Any I/O or URL failure is recorded to Crashlytics
            // and also yields false.
            HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(theUrl).openConnection());
            conn.setRequestProperty("User-Agent", "Android Application:");
            conn.setRequestProperty("Connection", "close");
            conn.setConnectTimeout(30000); // 30 secs
            conn.connect();
            boolean exists = (conn.getResponseCode() == HttpURLConnection.HTTP_OK);
            conn.disconnect();
            return exists;
        } catch (MalformedURLException e) {
            CrashReporter.recordException(e);
        } catch (IOException e) {
            CrashReporter.recordException(e);
        }
        return false;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // frame closer to current time.
            frameTime = currentTimestamp();
            // check availability of frame data.
            String urlWithParams = AppConstants.radarServer() + String.format(AppConstants.RADAR_CHECK_URL, frameTime);
            // Every branch, including the catch, returns buildUrl(), so the callback receives a
            // URL whatever the probe result.
            if (urlExists(urlWithParams)) {
                return buildUrl();
            } else {
                if (Utilities.checkCountry(Locale.getDefault().getCountry())) {
                    return buildUrl();
                } else {
                    return buildUrl();
                }
            }
        } catch (Exception e) {
            return buildUrl();
        }
    }

    public String currentTimestamp() {
        try {
            Calendar existsTimestamp = Calendar.getInstance();
            // Rounds the minute down to a multiple of ten and zeroes the seconds, so 14:37:52
            // becomes 14:30:00. Milliseconds stay set but are dropped by the division by 1000.
            existsTimestamp.set(
                    existsTimestamp.get(Calendar.YEAR),
                    existsTimestamp.get(Calendar.MONTH),
                    existsTimestamp.get(Calendar.DAY_OF_MONTH),
                    existsTimestamp.get(Calendar.HOUR_OF_DAY),
                    (int) (Math.floor(existsTimestamp.get(Calendar.MINUTE) / 10) * 10),
                    0
            );
            return String.format(Locale.ENGLISH, "%d", existsTimestamp.getTimeInMillis() / 1000);
        } catch (Exception e) {
            CrashReporter.recordException(e);
        }
        // An empty result leaves an empty frame segment in the URL built from it.
        return "";
    }


    @Override
    protected void onPostExecute(String url) {
        callback.onRadarOverlayURL(url);
    }
}
