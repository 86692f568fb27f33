// Stand-in for the Mapbox Maps SDK's Layer: an id and the properties set on it.
package com.mapbox.mapboxsdk.style.layers;

import java.util.HashMap;
import java.util.Map;

public abstract class Layer {
    private final String id;
    private final Map<String, Object> properties = new HashMap<>();

    protected Layer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value.value);
        }
    }
}
