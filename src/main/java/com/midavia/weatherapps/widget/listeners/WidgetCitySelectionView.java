package com.midavia.weatherapps.widget.listeners;

import cityselection.CityEvent;

/**
 * The widget's city selection screen, as its presenter (CitySelectionListener) sees it.
 */
public interface WidgetCitySelectionView {

    /** A city, or the current location, was chosen. */
    void onWidgetAction(CityEvent event);

    void onClose();
}
