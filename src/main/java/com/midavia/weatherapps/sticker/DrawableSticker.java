package com.midavia.weatherapps.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A sticker showing a drawable at its intrinsic size (a drawable with none gets a 200 px square).
 */
public class DrawableSticker extends Sticker {
    private static final int DEFAULT_SIZE = 200;
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }
}
