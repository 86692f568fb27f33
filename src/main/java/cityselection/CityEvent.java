package cityselection;

/**
 * A choice on the widget's city selection screen: a listed city with its coordinates, or the
 * current location, which needs the location permission and a fix first.
 */
public class CityEvent {

    private final boolean needsPermission;
    private final String cityName;
    private final double latitude;
    private final double longitude;

    private CityEvent(boolean needsPermission, String cityName, double latitude, double longitude) {
        this.needsPermission = needsPermission;
        this.cityName = cityName;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static CityEvent currentLocation() {
        return new CityEvent(true, "current", 0, 0);
    }

    public static CityEvent city(String cityName, double latitude, double longitude) {
        return new CityEvent(false, cityName, latitude, longitude);
    }

    public boolean needsPermission() {
        return needsPermission;
    }

    public String cityName() {
        return cityName;
    }

    public double latitude() {
        return latitude;
    }

    public double longitude() {
        return longitude;
    }
}
