// Stand-in for Google Play services Maps' TileOverlay: an overlay added to a map, keeping its
// provider and transparency (0 opaque, 1 invisible).
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final TileProvider tileProvider;
    private float transparency;

    /** Made by GoogleMap.addTileOverlay. */
    public TileOverlay(TileOverlayOptions options) {
        tileProvider = options.tileProvider;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }
}
