/*
 * Logs each state change of the sticker panel with the previous and new state. Slide offsets are
 * ignored.
 */
package com.midavia.weatherapps.ui.result;

import android.util.Log;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Logs the sticker panel's state changes.
 */
class PanelSlideListener implements SlidingUpPanelLayout.PanelSlideListener {
    private final ResultActivity activity;

    PanelSlideListener(ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                    SlidingUpPanelLayout.PanelState newState) {
        // The log tag is the activity's class name relative to its package, so the entries are
        // easy to filter by screen.
        Log.d(activity.getLocalClassName(), "sticker panel " + previousState + " -> " + newState);
    }
}
