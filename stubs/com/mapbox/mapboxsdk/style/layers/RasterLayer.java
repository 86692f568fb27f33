// Stand-in for the Mapbox Maps SDK's RasterLayer: a layer drawing a raster source's tiles.
package com.mapbox.mapboxsdk.style.layers;

public class RasterLayer extends Layer {
    private final String sourceId;

    public RasterLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }
}
