// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper): an
// ImageView holding a bitmap and a crop rectangle in that bitmap's pixels. The caller uses the
// library's shrunk names (P, O, i, z, d, e, n, r, u, v, q, l, s, t, j, K, B, H, N, T, U, C, M, I,
// J, F and the types d_2, e_2, f_2); each is written here from what the caller does with it.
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
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends ImageView {
    private f_2 imageUriListener;
    private e_2 cropListener;
    private CropShape cropShape = CropShape.RECTANGLE;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private d_2 flipMode;
    private Pair<Integer, Integer> aspectRatio = new Pair<>(1, 1);
    private boolean flagH;
    private boolean flagN;
    private boolean autoZoom;
    private boolean multiTouch;
    private boolean showOverlay = true;
    private int maxZoom = 4;
    private boolean showProgress = true;
    private boolean showFixAspectRatio;
    private Rect cropRect;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the listener told when an image set from a Uri has loaded (null clears it). */
    public void P(f_2 listener) {
        imageUriListener = listener;
    }

    /**
     * Shows the image at the uri with the crop rectangle reset to the largest centred one of the
     * aspect ratio, then tells the listener given to P() on the main looper.
     */
    public void setImageUriAsync(Uri uri) {
        Exception error = null;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            Bitmap loaded = BitmapFactory.decodeStream(in);
            if (loaded == null) throw new IllegalArgumentException("Not an image: " + uri);
            setImageBitmap(loaded);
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

    /** Sets the listener told when a crop started with i() is done (null clears it). */
    public void O(e_2 listener) {
        cropListener = listener;
    }

    /**
     * Crops the shown bitmap to the crop rectangle (the whole bitmap when none is set; the part
     * outside the bitmap is left out) and gives the result to the crop listener on the main looper.
     */
    public void i() {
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
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private void transform(Matrix matrix) {
        Bitmap source = bitmap();
        if (source != null) {
            setImageBitmap(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true));
        }
    }

    /** Rotates the image clockwise by the given degrees. */
    public void z(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        transform(matrix);
    }

    /** Flips the image horizontally. */
    public void d() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        transform(matrix);
    }

    /** Flips the image vertically. */
    public void e() {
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
        super.setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
    }

    public Pair<Integer, Integer> n() {
        return aspectRatio;
    }

    public ScaleType r() {
        return scaleType;
    }

    public void B(int aspectRatioX, int aspectRatioY) {
        aspectRatio = new Pair<>(aspectRatioX, aspectRatioY);
    }

    public d_2 j() {
        return flipMode;
    }

    public void K(d_2 flipMode) {
        this.flipMode = flipMode;
    }

    public void H(boolean value) {
        flagH = value;
    }

    public void N(boolean value) {
        flagN = value;
    }

    public boolean u() {
        return autoZoom;
    }

    public void T(boolean autoZoom) {
        this.autoZoom = autoZoom;
    }

    public boolean v() {
        return multiTouch;
    }

    public void U(boolean multiTouch) {
        this.multiTouch = multiTouch;
    }

    public boolean q() {
        return showOverlay;
    }

    public void C(boolean showOverlay) {
        this.showOverlay = showOverlay;
    }

    public int l() {
        return maxZoom;
    }

    public void M(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public boolean s() {
        return showProgress;
    }

    public void I(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean t() {
        return showFixAspectRatio;
    }

    public void J(boolean showFixAspectRatio) {
        this.showFixAspectRatio = showFixAspectRatio;
    }

    /** Sets the crop rectangle, in the image's pixels. */
    public void F(Rect rect) {
        cropRect = rect == null ? null : new Rect(rect);
    }

    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    public enum ScaleType {
        FIT_CENTER
    }

    /** A mode the caller reads with j() and hands back with K(); no value of it is named. */
    public enum d_2 {
    }

    public interface e_2 {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public interface f_2 {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    /** A crop's outcome: a() the bitmap, h() the Uri it was saved to, g() the sample size. */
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

        public Bitmap a() {
            return bitmap;
        }

        public Uri h() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public int g() {
            return sampleSize;
        }
    }
}
