package app.widget.subscription;

/**
 * The screen a paywall was opened from; it decides where a successful purchase continues.
 */
public enum LocationAddType {
    HOME, THEME, ADDLOCATION, WIDGET
}
