// Stand-in for the Mapbox Maps SDK's RasterSource: raster tiles described by a TileSet.
package com.mapbox.mapboxsdk.style.sources;

public class RasterSource extends Source {
    private final TileSet tileSet;

    public RasterSource(String id, TileSet tileSet) {
        super(id);
        this.tileSet = tileSet;
    }
}
