package com.midavia.weatherapps.sticker;

import android.graphics.Canvas;

/**
 * A picture that can be placed on a StickerView, drawn at its own size from (0, 0).
 */
public abstract class Sticker {
    public abstract int getWidth();

    public abstract int getHeight();

    public abstract void draw(Canvas canvas);
}
