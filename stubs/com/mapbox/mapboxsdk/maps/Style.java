// Stand-in for the Mapbox Maps SDK's Style: a style loaded from a URL, holding the sources and
// layers added to it (the layers in drawing order, bottom first). No style document is fetched,
// so it starts with no sources or layers of its own.
package com.mapbox.mapboxsdk.maps;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {
    final String url;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();

    Style(String url) {
        this.url = url;
    }

    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    public void addSource(Source source) {
        sources.put(source.getId(), source);
    }

    /** Adds the layer just below the layer with id {@code below}, or on top if there is none. */
    public void addLayerBelow(Layer layer, String below) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getId().equals(below)) {
                layers.add(i, layer);
                return;
            }
        }
        layers.add(layer);
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }
}
