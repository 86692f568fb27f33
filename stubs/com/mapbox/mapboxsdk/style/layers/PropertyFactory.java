// Stand-in for the Mapbox Maps SDK's PropertyFactory: the raster opacity (the radar layer's 0.7)
// and visibility properties.
package com.mapbox.mapboxsdk.style.layers;

public final class PropertyFactory {
    private PropertyFactory() {
    }

    public static PropertyValue<Float> rasterOpacity(Float opacity) {
        return new PropertyValue<>("raster-opacity", opacity);
    }

    public static PropertyValue<String> visibility(String value) {
        return new PropertyValue<>("visibility", value);
    }
}
