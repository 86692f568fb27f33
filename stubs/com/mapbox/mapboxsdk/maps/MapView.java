// Stand-in for the Mapbox Maps SDK's MapView: no renderer, a plain coloured view holding one
// MapboxMap. l and m (the SDK's shrunk names the caller uses) register listeners told when a
// style load starts and when it has finished.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final MapboxMap map = new MapboxMap(this);
    private final List<OnMapChange> willChangeListeners = new ArrayList<>();
    private final List<OnMapChange> didChangeListeners = new ArrayList<>();
    private final List<OnDidFailLoadingMapListener> failListeners = new ArrayList<>();
    private boolean destroyed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xD6, 0xE4, 0xD2));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        destroyed = true;
    }

    /** The map is handed over on the main looper, never inside this call. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                callback.onMapReady(map);
            }
        });
    }

    public void l(OnMapChange listener) {
        willChangeListeners.add(listener);
    }

    public void m(OnMapChange listener) {
        didChangeListeners.add(listener);
    }

    public void addOnDidFailLoadingMapListener(OnDidFailLoadingMapListener listener) {
        failListeners.add(listener);
    }

    boolean isDestroyed() {
        return destroyed;
    }

    void mapWillChange() {
        for (OnMapChange listener : new ArrayList<>(willChangeListeners)) {
            listener.onMapChange();
        }
    }

    void mapDidChange() {
        for (OnMapChange listener : new ArrayList<>(didChangeListeners)) {
            listener.onMapChange();
        }
    }

    void mapFailed(String error) {
        for (OnDidFailLoadingMapListener listener : new ArrayList<>(failListeners)) {
            listener.onDidFailLoadingMap(error);
        }
    }

    public interface OnMapChange {
        void onMapChange();
    }

    public interface OnDidFailLoadingMapListener {
        void onDidFailLoadingMap(String errorMessage);
    }
}
