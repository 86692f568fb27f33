/*
 * Looks up a typed city name through Utilities.forwardGeocode and, on a hit, appends a new
 * location record to the repository's list and saves it. search starts the lookup and clears the
 * status line; onCityFound gets the result through a callback and may therefore run after the
 * fragment has been detached. After a hit, the home activity refreshes its locations and the back
 * stack is popped.
 */
package addlocation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.ui.home.HomeActivity;
import com.midavia.weatherapps.utils.Utilities;

import java.util.ArrayList;

import app.core.CrashReporter;
import app.weather.icons.WeatherDataRepository;
import geocoding.GeoResult;

/**
 * Adds a saved location: the city typed is looked up by name (Utilities.forwardGeocode), appended to
 * WeatherDataRepository's list and saved; home's pages follow and the screen closes, back to the
 * locations editor. The editor checks the location limit before opening this screen.
 */
public class AddLocationFragment extends Fragment {

    private EditText query;
    private TextView status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_location, container, false);
        query = view.findViewById(R.id.add_location_query);
        status = view.findViewById(R.id.add_location_status);
        view.findViewById(R.id.add_location_search).setOnClickListener(v -> search());
        return view;
    }

    private void search() {
        String name = query.getText().toString().trim();
        // Blank or all-space input starts no lookup and leaves the old status text in place.
        if (!name.isEmpty()) {
            status.setText("");
            Utilities.forwardGeocode(requireContext(), name, this::onCityFound);
        }
    }

    private void onCityFound(GeoResult result) {
        // The callback can arrive after the fragment has left its activity. Without this check,
        // requireContext and requireActivity below would throw.
        if (!isAdded()) {
            return;
        }
        // Any status other than 1 shows the not-found message and leaves the stored list
        // untouched.
        if (result.getStatus() != 1) {
            status.setText(R.string.locations_search_not_found);
            return;
        }
        WeatherDataObject location = new WeatherDataObject();
        location.setCity(result.getCityName());
        location.setLat(result.getLat());
        location.setLng(result.getLng());
        location.setReloadDataOnFragmentFlag(true);
        WeatherDataRepository repository = WeatherDataRepository.getInstance(requireContext());
        // A fresh copy is made and changed, so the new entry reaches the repository only through
        // setWeatherDataList.
        ArrayList<WeatherDataObject> locations = new ArrayList<>(repository.getWeatherDataList());
        locations.add(location);
        repository.setWeatherDataList(locations);
        // A failed save is only reported. The repository still holds the new list in memory, and
        // the home update and closing go ahead.
        try {
            repository.saveWeatherDataList();
        } catch (Exception e) {
            CrashReporter.recordException(e);
        }
        ((HomeActivity) requireActivity()).updateLocations();
        // Returns to the screen that opened this one.
        getParentFragmentManager().popBackStack();
    }
}
