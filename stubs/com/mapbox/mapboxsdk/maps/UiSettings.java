// Stand-in for the Mapbox Maps SDK's UiSettings. The caller uses the SDK's shrunk member names
// (H0, L0, E0, I0, z0 and i0); each only keeps the value it is given, under its own name.
package com.mapbox.mapboxsdk.maps;

import java.util.HashMap;
import java.util.Map;

public final class UiSettings {
    private final Map<String, Object> values = new HashMap<>();

    UiSettings() {
    }

    public void H0(boolean enabled) {
        values.put("H0", enabled);
    }

    public void L0(boolean enabled) {
        values.put("L0", enabled);
    }

    public void E0(boolean enabled) {
        values.put("E0", enabled);
    }

    public void I0(boolean enabled) {
        values.put("I0", enabled);
    }

    public void z0(boolean enabled) {
        values.put("z0", enabled);
    }

    public void i0(int value) {
        values.put("i0", value);
    }
}
