package com.midavia.weatherapps.ui.result;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * A tap on the area the expanded sticker panel fades collapses the panel.
 */
class PanelStateListener implements View.OnClickListener {
    private final ResultActivity activity;

    PanelStateListener(ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.binding.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }
}
