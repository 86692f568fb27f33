package com.midavia.weatherapps.ui.weather;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.ui.croppicture.CropSelection;

/**
 * A sample temperature drawn over the photo in the sticker editor, in the text colour being chosen.
 * The colour is a grey level, like the themes' "Text G": 0 is black, 100 white.
 */
public class WeatherDataFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weather_data, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showColor();
    }

    /** Takes the text colour from a 0-100 level and keeps it as the new photo's text colour. */
    public void applyTemperatureColor(double progress) {
        int level = (int) Math.round(Math.max(0, Math.min(100, progress)) * 255 / 100);
        CropSelection.textR = level;
        CropSelection.textG = level;
        CropSelection.textB = level;
        showColor();
    }

    private void showColor() {
        View view = getView();
        if (view == null) return;
        int color = Color.rgb(CropSelection.textR, CropSelection.textG, CropSelection.textB);
        ((TextView) view.findViewById(R.id.temp_text_view)).setTextColor(color);
        ((TextView) view.findViewById(R.id.degree_text_view)).setTextColor(color);
    }
}
