package com.midavia.weatherapps.utils;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.midavia.grumpycatweather.R;

/**
 * View helpers shared by the theme screens.
 */
public class ActivityUtils {

    /** Gives a photo card the backdrop shown behind its picture and text. */
    public static void applyBackground(Context context, RelativeLayout layout) {
        layout.setBackgroundColor(ContextCompat.getColor(context, R.color.byo_card_background));
    }
}
