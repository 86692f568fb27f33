package commands;

import cityselection.CitySelectionListener;
import databinding.CitySelectionBinding;

/**
 * Fills the city selection screen: its presenter lists the cities into the bound views.
 */
public class CityPresenterCommand {

    private final CitySelectionListener presenter;

    public CityPresenterCommand(CitySelectionListener presenter) {
        this.presenter = presenter;
    }

    public void execute(CitySelectionBinding binding) {
        presenter.showCities(binding);
    }
}
