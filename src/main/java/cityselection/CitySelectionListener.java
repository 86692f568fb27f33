package cityselection;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentActivity;

import com.midavia.weatherapps.R;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.widget.listeners.WidgetCitySelectionView;

import java.util.ArrayList;
import java.util.List;

import app.weather.icons.WeatherDataRepository;
import databinding.CitySelectionBinding;

/**
 * Presenter of the widget's city selection: lists the current location and the saved cities, and
 * hands a tapped one, or a close, to the screen.
 */
public class CitySelectionListener {

    private final FragmentActivity activity;
    private final WidgetCitySelectionView view;
    private final List<CityEvent> choices = new ArrayList<>();
    private CitySelectionBinding binding;

    public CitySelectionListener(FragmentActivity activity, WidgetCitySelectionView view) {
        this.activity = activity;
        this.view = view;
    }

    public void attach(CitySelectionBinding binding) {
        this.binding = binding;
        binding.closeButton.setOnClickListener(v -> view.onClose());
        binding.cityList.setOnItemClickListener((parent, item, position, id) -> view.onWidgetAction(choices.get(position)));
    }

    public void setLoading(boolean loading) {
        binding.loading.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Posted, so the list is filled after the screen has shown its loading state; the current
     * location comes first, then each saved city that has a name.
     */
    public void showCities(CitySelectionBinding binding) {
        new Handler(Looper.getMainLooper()).post(() -> {
            choices.clear();
            List<String> names = new ArrayList<>();
            choices.add(CityEvent.currentLocation());
            names.add(activity.getString(R.string.widget_current_location));
            for (WeatherDataObject city : WeatherDataRepository.getInstance(activity).getWeatherDataList()) {
                if (city.getCity() != null && !city.getCity().isEmpty()) {
                    choices.add(CityEvent.city(city.getCity(), city.getLat(), city.getLng()));
                    names.add(city.getCity());
                }
            }
            binding.cityList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
            setLoading(false);
        });
    }
}
