// Stand-in for Google Play services Maps' GoogleMap: keeps the camera, the minimum zoom and the
// tile overlays added; nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private CameraPosition camera;
    private float minZoom;

    GoogleMap() {
    }

    public void setMinZoomPreference(float minZoomPreference) {
        minZoom = minZoomPreference;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        tileOverlays.add(overlay);
        return overlay;
    }
}
