package com.midavia.weatherapps.utils;

/**
 * Receives the tile URL template of one radar frame, on the main thread.
 */
public interface RadarOverlayURLResponse {
    void onRadarOverlayURL(String url);
}
