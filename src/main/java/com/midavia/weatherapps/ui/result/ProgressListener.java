package com.midavia.weatherapps.ui.result;

import android.widget.SeekBar;

/**
 * Moving the seek bar picks the colour of the temperature text shown over the photo.
 */
class ProgressListener implements SeekBar.OnSeekBarChangeListener {
    private final ResultActivity activity;

    ProgressListener(ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.progress = progress;
        activity.applyProgress(false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
