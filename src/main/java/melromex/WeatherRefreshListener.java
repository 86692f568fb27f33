/*
 * Receives the reverse-geocoding result for a GPS fix. A status of 1 stores a new current-location
 * object in WeatherDataRepository, holding the city name and the fix's coordinates. Any other
 * status logs the coordinates, records the error and reopens the fragment's GPS dialog.
 */
package melromex;

import app.core.CrashReporter;

import app.weather.icons.WeatherDataRepository;

import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.utils.Utilities;

import java.util.Locale;

import geocoding.GeoResult;

class WeatherRefreshListener implements Utilities.RefreshWeatherResultListener {
  final MelroMexFragment fragment;
  final double longitude;
  final double latitude;

  /**
   * Arguments come latitude first, matching the call in MelroMexFragment.onLocationReceived.
   */
  WeatherRefreshListener(MelroMexFragment fragment, double latitude, double longitude) {
    this.fragment = fragment;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  @Override
  public void onResult(GeoResult result) {
    if (result.getStatus() == 1) {
      WeatherDataObject weatherGPSData = new WeatherDataObject();
      weatherGPSData.setCity(result.getCityName());
      weatherGPSData.setLat(latitude);
      weatherGPSData.setLng(longitude);
      weatherGPSData.setLastGeoCodingSuccess(true);
      WeatherDataRepository.getInstance(fragment.getActivity()).setCurrentLocationData(
          weatherGPSData);
    } else {
      // Coordinates are formatted with the US locale, so the decimal separator stays a dot
      // whatever the device language.
      Utilities.logEvent(
          fragment.getActivity(),
          "MelroMexFragment",
          String.format(Locale.US, "toggle gps lat:%f lng:%f", latitude, longitude)
      );
      CrashReporter.recordException(result.getError());
      MelroMexFragment.triggerGpsDialog(fragment);
    }
  }
}
