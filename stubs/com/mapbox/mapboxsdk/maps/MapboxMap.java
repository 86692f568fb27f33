// Stand-in for the Mapbox Maps SDK's MapboxMap: keeps the camera, the UI settings and the style.
// A style "loads" on the main looper: an empty URL fails (the MapView's fail listeners are told),
// any other gives an empty Style.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.camera.CameraPosition;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {
    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Style.OnStyleLoaded> styleWaiters = new ArrayList<>();
    private CameraPosition camera;
    private Style style;
    private boolean styleLoaded;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        camera = cameraPosition;
    }

    public void setStyle(String url, Style.OnStyleLoaded callback) {
        final Style loading = new Style(url);
        style = loading;
        styleLoaded = false;
        mapView.mapWillChange();
        new Handler(Looper.getMainLooper()).post(() -> {
            // A later setStyle or a destroyed view drops this load.
            if (style != loading || mapView.isDestroyed()) {
                return;
            }
            if (url == null || url.isEmpty()) {
                mapView.mapFailed("No style URL");
                return;
            }
            styleLoaded = true;
            callback.onStyleLoaded(loading);
            List<Style.OnStyleLoaded> waiting = new ArrayList<>(styleWaiters);
            styleWaiters.clear();
            for (Style.OnStyleLoaded waiter : waiting) {
                waiter.onStyleLoaded(loading);
            }
            mapView.mapDidChange();
        });
    }

    /** Calls back at once when a style is loaded, else when the next one loads. */
    public void getStyle(Style.OnStyleLoaded callback) {
        if (styleLoaded) {
            callback.onStyleLoaded(style);
        } else {
            styleWaiters.add(callback);
        }
    }
}
