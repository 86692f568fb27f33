// Stand-in for Google Play services Maps' GoogleMapOptions: the options a MapView is built with.
package com.google.android.gms.maps;

/**
 * Options are only stored and nothing reads them back; the Maps SDK's getters, such as getMapType,
 * are absent.
 */
public class GoogleMapOptions {
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private boolean compassEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;

    public GoogleMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        compassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
        return this;
    }
}
