package com.midavia.weatherapps;

/**
 * Told of every scroll of an ObservableScrollView, with the new and the previous position.
 */
public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
