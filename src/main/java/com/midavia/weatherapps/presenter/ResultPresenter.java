package com.midavia.weatherapps.presenter;

import android.content.Context;
import android.view.View;

import com.midavia.weatherapps.ui.result.ResultView;

/**
 * Acts on the sticker editor's buttons for its view.
 */
public class ResultPresenter {
    public final ResultView view;

    public ResultPresenter(Context context, ResultView view) {
        this.view = view;
    }

    /** Brings the seek bar and the temperature preview back in line with the chosen colour. */
    public void refresh() {
        view.applyProgress(false);
    }

    /** The save button stays disabled while saving; the view enables it again if saving fails. */
    public void onSaveClicked(View saveButton) {
        saveButton.setEnabled(false);
        view.saveTheme();
    }
}
