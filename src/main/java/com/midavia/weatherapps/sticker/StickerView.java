/*
 * Stickers are kept in one list in drawing order and placed with matrices in view coordinates,
 * while imageMatrix fits the photo into the view. A touch goes down on the topmost sticker under
 * the finger. Moving one finger drags it, and a second finger starts a pinch that rescales it from
 * a snapshot of its matrix. On lift, the listener hears of a click, a double tap or a finished
 * drag. save draws the photo at full size and maps the stickers onto it through the inverse of
 * imageMatrix.
 */
package com.midavia.weatherapps.sticker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows a photo, fitted to the view, with stickers over it. Unless locked, a sticker is moved with
 * one finger and scaled with two. save writes the photo with its stickers at the photo's size.
 */
public class StickerView extends View {

    /** Told about touches on stickers and changes to them. */
    public interface StickerTouchListener {
        void onStickerTouchedDown(@NonNull StickerInstance stickerInstance);

        void onStickerDragFinished(@NonNull StickerInstance stickerInstance);

        void onDoubleTapped(@NonNull StickerInstance stickerInstance);

        void onStickerZoomFinished(@NonNull StickerInstance stickerInstance);

        void onStickerFlipped(@NonNull StickerInstance stickerInstance);

        void onStickerDeleted(@NonNull StickerInstance stickerInstance);

        void onStickerClicked(@NonNull StickerInstance stickerInstance);

        void onStickerUpdated(@NonNull StickerInstance stickerInstance);
    }

    /**
     * Thumbnail sides are divided by this; e.g. a 2000x1500 photo gives a 500x375 thumb, and
     * Math.max(1, ...) keeps a tiny photo's thumb at least 1 px.
     */
    private static final int THUMB_SCALE = 4;
    /**
     * Two click lifts on the same sticker less than this many milliseconds apart count as a double
     * tap.
     */
    private static final long DOUBLE_TAP_MS = 300;

    /**
     * Index 0 is drawn first and the last sticker on top; the hit test walks from the end so the
     * top sticker wins.
     */
    private final List<StickerInstance> stickers = new ArrayList<>();
    private Bitmap image;
    private boolean locked;
    private boolean constrained;
    private StickerTouchListener listener;

    /**
     * The sticker under the gesture in progress, null between gestures; lastTapped and lastTapTime
     * outlive gestures so a double tap can span two of them.
     */
    private StickerInstance current;
    private StickerInstance lastTapped;
    private long lastTapTime;
    /**
     * Set when the second finger lands and reset only at the next ACTION_DOWN, so after a pinch
     * the finger left on screen no longer drags the sticker.
     */
    private boolean zooming;
    private boolean moved;
    private float lastX, lastY, startDistance;
    /**
     * The sticker's matrix when the pinch began; each move rebuilds from it so the scale factors
     * don't compound.
     */
    private final Matrix startMatrix = new Matrix();

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap image) {
        this.image = image;
        invalidate();
    }

    /**
     * Each sticker is placed through addSticker; unlike removeAllStickers, the old ones are
     * dropped without onStickerDeleted.
     */
    public void setStickers(List<Sticker> list) {
        stickers.clear();
        for (Sticker sticker : list) addSticker(sticker);
        invalidate();
    }

    public List<StickerInstance> getStickers() {
        return Collections.unmodifiableList(stickers);
    }

    /** Places the sticker in the middle of the view, at most a third of its width wide. */
    public void addSticker(Sticker sticker) {
        StickerInstance instance = new StickerInstance(sticker);
        if (getWidth() > 0) {
            // E.g. a 900 px view and a 600 px sticker: 900/3/600 = 0.5, so it is 300 px wide and
            // shifted (900-300)/2 = 300 px in. A 200 px sticker gives min(1, 1.5) = 1, so it is
            // never enlarged. Before layout (width 0) it stays at the top left at its own size.
            float scale = Math.min(1f, getWidth() / 3f / sticker.getWidth());
            instance.getMatrix().postScale(scale, scale);
            instance.getMatrix().postTranslate((getWidth() - sticker.getWidth() * scale) / 2,
                    (getHeight() - sticker.getHeight() * scale) / 2);
        }
        stickers.add(instance);
        invalidate();
    }

    public void removeAllStickers() {
        // A copy is kept so the listener hears of each removed sticker after the list is already
        // empty.
        List<StickerInstance> removed = new ArrayList<>(stickers);
        stickers.clear();
        invalidate();
        if (listener != null) {
            for (StickerInstance instance : removed) listener.onStickerDeleted(instance);
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** When on, a moved sticker keeps its centre inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setStickerTouchListener(StickerTouchListener listener) {
        this.listener = listener;
    }

    /** Maps the photo onto the view, centred and fitted inside it. */
    private Matrix imageMatrix() {
        Matrix matrix = new Matrix();
        if (image != null && getWidth() > 0 && getHeight() > 0) {
            // CENTER scales uniformly and centres; e.g. a 4000x3000 photo in a 1000x1000 view is
            // scaled by 0.25 to 1000x750, shifted 125 px down.
            matrix.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image != null) canvas.drawBitmap(image, imageMatrix(), null);
        for (StickerInstance instance : stickers) instance.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked the view consumes no touches.
        if (locked) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = null;
                for (int i = stickers.size() - 1; i >= 0 && current == null; i--) {
                    if (stickers.get(i).contains(event.getX(), event.getY())) current = stickers.get(i);
                }
                // Not consuming ACTION_DOWN means the view gets none of the rest of this gesture.
                if (current == null) return false;
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                zooming = false;
                if (listener != null) listener.onStickerTouchedDown(current);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third one changes nothing here.
                if (current != null && event.getPointerCount() == 2) {
                    zooming = true;
                    startDistance = distance(event);
                    startMatrix.set(current.getMatrix());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current == null) return false;
                // startDistance > 0 keeps the division safe when two fingers land on the same
                // point.
                if (zooming && event.getPointerCount() >= 2 && startDistance > 0) {
                    // E.g. fingers 100 px apart at the start and 150 px now give a scale of 1.5,
                    // applied around their midpoint.
                    float scale = distance(event) / startDistance;
                    current.getMatrix().set(startMatrix);
                    current.getMatrix().postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2);
                } else if (!zooming) {
                    current.getMatrix().postTranslate(event.getX() - lastX, event.getY() - lastY);
                    // Applied after each step of the drag, so the centre never ends outside the
                    // view.
                    if (constrained) keepInside(current);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                // Set for pinch moves too, so a pinch never counts as a click at the lift.
                moved = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Reported on each extra finger lift while the pinch flag is set.
                if (zooming && current != null && listener != null) {
                    listener.onStickerZoomFinished(current);
                    listener.onStickerUpdated(current);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (current != null && listener != null) {
                    if (!moved) {
                        listener.onStickerClicked(current);
                        long now = SystemClock.uptimeMillis();
                        // E.g. lifts at 1000 ms and 1250 ms are a double tap; 1000 ms and 1350 ms
                        // are not. A double tap also gets onStickerClicked first.
                        if (current == lastTapped && now - lastTapTime < DOUBLE_TAP_MS) {
                            listener.onDoubleTapped(current);
                        }
                        // Updated after a double tap too, so a third quick tap counts as another
                        // double tap.
                        lastTapped = current;
                        lastTapTime = now;
                    } else if (!zooming) {
                        listener.onStickerDragFinished(current);
                        listener.onStickerUpdated(current);
                    }
                }
                current = null;
                return true;
            default:
                return false;
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private void keepInside(StickerInstance instance) {
        RectF bounds = instance.getBounds();
        // Each axis moves the centre back by how far it is outside; e.g. in a 1000 px view a
        // centre at x = -40 gives dx = 40, at 1030 gives -30, inside gives 0.
        float dx = Math.max(0, -bounds.centerX()) - Math.max(0, bounds.centerX() - getWidth());
        float dy = Math.max(0, -bounds.centerY()) - Math.max(0, bounds.centerY() - getHeight());
        instance.getMatrix().postTranslate(dx, dy);
    }

    /**
     * Writes the photo with its stickers to result, and a quarter-size copy to thumb, as JPEGs. The
     * picture has the photo's size (the view's when there is no photo). False when nothing was
     * written.
     */
    public boolean save(Activity activity, File result, File thumb) {
        int width = image != null ? image.getWidth() : getWidth();
        int height = image != null ? image.getHeight() : getHeight();
        if (width <= 0 || height <= 0) return false;
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // White shows where there is no photo and through any transparent parts of it.
        canvas.drawColor(Color.WHITE);
        if (image != null) canvas.drawBitmap(image, 0, 0, null);
        Matrix viewToImage = new Matrix();
        // Example: with the 4000x3000 photo in a 1000x1000 view, a sticker point at view (500,
        // 500) lands at photo ((500-0)/0.25, (500-125)/0.25) = (2000, 1500). Without a photo the
        // matrix is the identity and stickers keep view coordinates.
        imageMatrix().invert(viewToImage);
        canvas.concat(viewToImage);
        for (StickerInstance instance : stickers) instance.draw(canvas);
        Bitmap small = Bitmap.createScaledBitmap(output, Math.max(1, width / THUMB_SCALE),
                Math.max(1, height / THUMB_SCALE), true);
        // The thumb is written only if the full picture was written.
        return write(output, result) && write(small, thumb);
    }

    private static boolean write(Bitmap bitmap, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
