package com.midavia.weatherapps.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * A sticker placed on a StickerView: the sticker and the matrix that puts it in view coordinates.
 */
public class StickerInstance {
    private final Sticker sticker;
    private final Matrix matrix = new Matrix();

    StickerInstance(Sticker sticker) {
        this.sticker = sticker;
    }

    public Sticker getSticker() {
        return sticker;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /** The sticker's bounds in view coordinates. */
    public RectF getBounds() {
        RectF bounds = new RectF(0, 0, sticker.getWidth(), sticker.getHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= sticker.getWidth() && point[1] <= sticker.getHeight();
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        sticker.draw(canvas);
        canvas.restore();
    }
}
