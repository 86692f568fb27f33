/*
 * Inflates the sticker editor layout and looks up each of its views once by id, in the
 * constructor, keeping them as final fields for the activity to use. findViewById returns null for
 * an id the layout lacks, so a field could be null.
 */
package com.midavia.weatherapps.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.presenter.ResultPresenter;
import com.midavia.weatherapps.sticker.StickerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The views of the sticker editor's layout (activity_result); the save button calls the presenter.
 */
public class ResultBinding {
    private final View root;
    public final SeekBar seekBar;
    public final StickerView stickerView;
    public final View loadingView;
    public final View saveButton;
    public final RelativeLayout contentLayout;
    public final SlidingUpPanelLayout slidingPanel;
    public final RecyclerView toolRecycler;
    public final RecyclerView stickerRecycler;

    private ResultBinding(View root) {
        this.root = root;
        seekBar = root.findViewById(R.id.seekBar);
        stickerView = root.findViewById(R.id.stickerView);
        loadingView = root.findViewById(R.id.loadingView);
        saveButton = root.findViewById(R.id.saveButton);
        contentLayout = root.findViewById(R.id.contentLayout);
        slidingPanel = root.findViewById(R.id.slidingPanel);
        toolRecycler = root.findViewById(R.id.toolRecycler);
        stickerRecycler = root.findViewById(R.id.stickerRecycler);
    }

    public static ResultBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout parameters are not applied until the caller attaches
        // the root, for example with setContentView.
        return new ResultBinding(inflater.inflate(R.layout.activity_result, null, false));
    }

    public View getRoot() {
        return root;
    }

    public void setPresenter(ResultPresenter presenter) {
        // Each call replaces the button's previous listener, so only the most recently set
        // presenter hears save clicks.
        saveButton.setOnClickListener(presenter::onSaveClicked);
    }
}
