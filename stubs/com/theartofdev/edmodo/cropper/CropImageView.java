// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper): a
// FrameLayout whose ImageView holds a bitmap, and a crop rectangle in that bitmap's pixels. Only
// the members the app calls are here, under the library's names. Loading, cropping, rotating and
// flipping act on the bitmap; the view options (guidelines, fixed aspect ratio, multi-touch, crop
// overlay, progress bar, auto zoom, max zoom, flipped states) only keep the value they are given.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends FrameLayout {
    private final ImageView imageView;
    private OnSetImageUriCompleteListener imageUriListener;
    private OnCropImageCompleteListener cropListener;
    private CropShape cropShape = CropShape.RECTANGLE;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private Guidelines guidelines;
    private Pair<Integer, Integer> aspectRatio = new Pair<>(1, 1);
    private boolean fixAspectRatio;
    private boolean multiTouchEnabled;
    private boolean showCropOverlay = true;
    private boolean showProgressBar = true;
    private boolean autoZoomEnabled = true;
    private int maxZoom = 4;
    private boolean flippedHorizontally;
    private boolean flippedVertically;
    private Rect cropRect;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the listener told when an image set from a Uri has loaded (null clears it). */
    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        imageUriListener = listener;
    }

    /**
     * Shows the image at the uri with the crop rectangle reset to the largest centred one of the
     * aspect ratio, then tells the listener given to setOnSetImageUriCompleteListener() on the
     * main looper.
     */
    public void setImageUriAsync(Uri uri) {
        Exception error = null;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap loaded = BitmapFactory.decodeStream(in);
            if (loaded == null) throw new IllegalArgumentException("Not an image: " + uri);
            imageView.setImageBitmap(loaded);
            int width = Math.min(loaded.getWidth(), loaded.getHeight() * aspectRatio.first / aspectRatio.second);
            int height = width * aspectRatio.second / aspectRatio.first;
            int left = (loaded.getWidth() - width) / 2;
            int top = (loaded.getHeight() - height) / 2;
            cropRect = new Rect(left, top, left + width, top + height);
        } catch (Exception e) {
            error = e;
        }
        Exception failure = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (imageUriListener != null) imageUriListener.onSetImageUriComplete(this, uri, failure);
        });
    }

    /**
     * Sets the listener told when a crop started with getCroppedImageAsync() is done (null clears
     * it).
     */
    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    /**
     * Crops the shown bitmap to the crop rectangle (the whole bitmap when none is set; the part
     * outside the bitmap is left out) and gives the result to the crop listener on the main looper.
     */
    public void getCroppedImageAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            CropResult result = crop();
            if (cropListener != null) {
                cropListener.onCropImageComplete(this, result);
            }
        });
    }

    private CropResult crop() {
        Bitmap source = bitmap();
        if (source == null) {
            return new CropResult(null, null, new IllegalStateException("No image to crop"), 1);
        }
        Rect rect = cropRect == null
                ? new Rect(0, 0, source.getWidth(), source.getHeight()) : new Rect(cropRect);
        rect.sort();
        if (!rect.intersect(0, 0, source.getWidth(), source.getHeight())) {
            return new CropResult(null, null,
                    new IllegalArgumentException("Crop rectangle " + cropRect + " is outside the image"), 1);
        }
        return new CropResult(Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height()),
                null, null, 1);
    }

    private Bitmap bitmap() {
        Drawable drawable = imageView.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private void transform(Matrix matrix) {
        Bitmap source = bitmap();
        if (source != null) {
            imageView.setImageBitmap(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true));
        }
    }

    /** Rotates the image clockwise by the given degrees. */
    public void rotateImage(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        transform(matrix);
    }

    /** Flips the image horizontally. */
    public void flipImageHorizontally() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        transform(matrix);
    }

    /** Flips the image vertically. */
    public void flipImageVertically() {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        transform(matrix);
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        imageView.setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    /** The aspect ratio later loads give the crop rectangle. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectRatio = new Pair<>(aspectRatioX, aspectRatioY);
    }

    public boolean isFixAspectRatio() {
        return fixAspectRatio;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
    }

    public Guidelines getGuidelines() {
        return guidelines;
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
    }

    public void setMultiTouchEnabled(boolean multiTouchEnabled) {
        this.multiTouchEnabled = multiTouchEnabled;
    }

    public boolean isShowCropOverlay() {
        return showCropOverlay;
    }

    public void setShowCropOverlay(boolean showCropOverlay) {
        this.showCropOverlay = showCropOverlay;
    }

    public boolean isShowProgressBar() {
        return showProgressBar;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    public boolean isAutoZoomEnabled() {
        return autoZoomEnabled;
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        this.autoZoomEnabled = autoZoomEnabled;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public boolean isFlippedHorizontally() {
        return flippedHorizontally;
    }

    public void setFlippedHorizontally(boolean flippedHorizontally) {
        this.flippedHorizontally = flippedHorizontally;
    }

    public boolean isFlippedVertically() {
        return flippedVertically;
    }

    public void setFlippedVertically(boolean flippedVertically) {
        this.flippedVertically = flippedVertically;
    }

    /** Sets the crop rectangle, in the image's pixels. */
    public void setCropRect(Rect rect) {
        cropRect = rect == null ? null : new Rect(rect);
    }

    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    public enum ScaleType {
        FIT_CENTER
    }

    /** The crop overlay's guidelines; the app only reads the setting and hands it back. */
    public enum Guidelines {
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    /** A crop's outcome: the bitmap, the Uri it was saved to, the sample size, or the error. */
    public static class CropResult {
        private final Bitmap bitmap;
        private final Uri uri;
        private final Exception error;
        private final int sampleSize;

        CropResult(Bitmap bitmap, Uri uri, Exception error, int sampleSize) {
            this.bitmap = bitmap;
            this.uri = uri;
            this.error = error;
            this.sampleSize = sampleSize;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public int getSampleSize() {
            return sampleSize;
        }
    }
}
