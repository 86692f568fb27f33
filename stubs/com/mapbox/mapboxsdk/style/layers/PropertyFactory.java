// Stand-in for the Mapbox Maps SDK's PropertyFactory. a is the SDK's shrunk name the caller uses
// for the radar layer's 0.7 opacity.
package com.mapbox.mapboxsdk.style.layers;

public final class PropertyFactory {
    private PropertyFactory() {
    }

    public static PropertyValue<Float> a(Float opacity) {
        return new PropertyValue<>("raster-opacity", opacity);
    }

    public static PropertyValue<String> visibility(String value) {
        return new PropertyValue<>("visibility", value);
    }
}
