// Stand-in for Google Play services Maps' MapView (com.google.android.gms.maps.MapView): no
// renderer, a plain coloured view that holds one GoogleMap (camera and tile overlays).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMapOptions options;
    private final GoogleMap map = new GoogleMap();
    private boolean destroyed;

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        this.options = options;
        setBackgroundColor(Color.rgb(0xCF, 0xDF, 0xEA));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /** The map is handed over on the main looper, never inside this call. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                callback.onMapReady(map);
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
    }
}
