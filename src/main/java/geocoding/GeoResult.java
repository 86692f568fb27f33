package geocoding;

/**
 * The answer of Utilities.reverseGeocode and forwardGeocode. Status 1: the city was found. 2: no
 * address with a city at that point (or no place of that name), and 3: the device has no geocoder;
 * both carry the unknown-location text as the city. 4: the lookup failed. Statuses 2 to 4 carry
 * the error.
 */
public class GeoResult {

    private final int status;
    private final String cityName;
    private final Exception error;
    private double lat;
    private double lng;

    public GeoResult(int status, String cityName, Exception error) {
        this.status = status;
        this.cityName = cityName;
        this.error = error;
    }

    /** A city found by name (Utilities.forwardGeocode), with its coordinates. */
    public GeoResult(String cityName, double lat, double lng) {
        this(1, cityName, null);
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getStatus() {
        return status;
    }

    public String getCityName() {
        return cityName;
    }

    public Exception getError() {
        return error;
    }
}
