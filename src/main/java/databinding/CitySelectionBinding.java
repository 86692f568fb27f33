package databinding;

import android.view.View;
import android.widget.ListView;

import com.midavia.weatherapps.R;

import cityselection.CitySelectionListener;
import commands.CityPresenterCommand;

/**
 * Binding of the city_selection layout (written by hand): its views, and the presenter set as
 * the layout's listener, on which the screen's commands run.
 */
public class CitySelectionBinding {

    public final View root;
    public final ListView cityList;
    public final View loading;
    public final View closeButton;
    private CitySelectionListener presenter;

    private CitySelectionBinding(View root) {
        this.root = root;
        cityList = root.findViewById(R.id.city_list);
        loading = root.findViewById(R.id.city_loading);
        closeButton = root.findViewById(R.id.city_close);
    }

    public static CitySelectionBinding bind(View root) {
        return new CitySelectionBinding(root);
    }

    /** The presenter takes over the layout's views: loading state, list clicks and close. */
    public void setListener(CitySelectionListener listener) {
        presenter = listener;
        listener.attach(this);
    }

    public CitySelectionListener getPresenter() {
        return presenter;
    }

    public void execute(CityPresenterCommand command) {
        command.execute(this);
    }
}
