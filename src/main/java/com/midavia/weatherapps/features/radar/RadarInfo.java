package com.midavia.weatherapps.features.radar;

import android.content.Context;

import app.core.RadarFrameTask;

import com.midavia.weatherapps.utils.Utilities;

import java.util.Collections;
import java.util.List;

/**
 * The radar frame the weather page's radar section shows: the latest ten-minute frame, found
 * through RadarFrameTask, handed over as a raster tile URL template in {z}/{x}/{y} form.
 */
public class RadarInfo {

    private static RadarInfo instance;

    public interface RadarDataCallback {
        /**
         * images and times hold the frames' tile URL templates and times (ms); animKey is the
         * newest frame's template. Called on the main thread.
         */
        void onDataLoaded(List images, List times, long currentTime, String animKey, int overlay, boolean isFetching, boolean isFresh);

        void onLoadStarted();

        void onDataLoadFailed(Exception e);
    }

    public static synchronized RadarInfo getInstance() {
        if (instance == null) {
            instance = new RadarInfo();
        }
        return instance;
    }

    public void loadRadarData(Context context, RadarDataCallback callback) {
        callback.onLoadStarted();
        final long frameTime = Utilities.getPastTimestamp(0);
        new RadarFrameTask("Ux", frameTime, url -> {
            // The task's template has %d placeholders in z, x, y order.
            if (url == null || !url.contains("%d/%d/%d")) {
                callback.onDataLoadFailed(new Exception("No radar frame URL: " + url));
                return;
            }
            String template = url.replace("%d/%d/%d", "{z}/{x}/{y}");
            callback.onDataLoaded(Collections.singletonList(template), Collections.singletonList(frameTime),
                    frameTime, template, 0, false, true);
        }).execute();
    }
}
