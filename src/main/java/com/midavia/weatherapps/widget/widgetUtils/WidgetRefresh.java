package com.midavia.weatherapps.widget.widgetUtils;

/**
 * The outcomes of a widget refresh. WidgetUtils sends the name of one with its outcome broadcast
 * (extra "errorType"), and FreeAppWidget reads it back with valueOf.
 */
public abstract class WidgetRefresh {

    public enum RefreshError {
        /** Weather and image were fetched. */
        NONE,
        /** The weather fetch failed. */
        NETWORK,
        /** The wallpaper lookup failed. */
        DATABASE,
        /** Neither free access nor the paid state. */
        EXPIRED,
        /** The widget's city is no longer among the saved cities: the widget must be set up again. */
        REINSTALL,
        /** The refresh itself threw. */
        EXCEPTION
    }
}
