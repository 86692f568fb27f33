package com.midavia.weatherapps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text drawn over the wallpaper: a dark shadow keeps it readable on light images.
 */
public class StyledTextView extends AppCompatTextView {

    public StyledTextView(Context context) {
        this(context, null);
    }

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShadowLayer(3, 1, 1, Color.argb(0xCC, 0, 0, 0));
    }
}
