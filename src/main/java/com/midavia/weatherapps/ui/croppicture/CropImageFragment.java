/*
 * Shows a picked photo in the library's CropImageView with a crop frame fixed at 9:16, and turns a
 * finished crop into a launch of CropResultActivity. The host activity calls setImageUri after a
 * pick and cropImage when the user saves, and the view answers through the two listener callbacks
 * registered in onViewCreated. A crop result reaches CropResultActivity either as a URI extra or
 * through its static resultBitmap field, with oval crops masked to transparent corners first. The
 * listeners are removed in onDetach so the view stops calling a detached fragment.
 */
package com.midavia.weatherapps.ui.croppicture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.midavia.grumpycatweather.R;
import base.BaseFragment;

public final class CropImageFragment extends BaseFragment implements CropImageView.OnSetImageUriCompleteListener,
        CropImageView.OnCropImageCompleteListener {
    @BindView(R.id.progress_text_view)
    TextView mProgressTextView;
    @BindView(R.id.progress_inc_textview)
    TextView mProgressIncTextView;
    @BindView(R.id.seekBar)
    SeekBar mSeekBar;
    /**
     * Set in onViewCreated; setImageUri and cropImage need it, so neither may be called before the
     * view exists.
     */
    private CropImageView cropImageView;

    /**
     * Builds the intent for CropResultActivity from a crop result. A URI result travels as an
     * extra; otherwise the bitmap is passed through a static field, since it is not put in the
     * intent. On an error nothing starts and the message is shown instead.
     */
    private void handleCropResult(CropImageView.CropResult result) {

        if (result.getError() == null) {
            final Intent intent = new Intent(getActivity(), CropResultActivity.class);
            intent.putExtra("SAMPLE_SIZE", result.getSampleSize());
            if (result.getUri() != null) {
                intent.putExtra("URI", result.getUri());
            } else {
                // For an oval crop the corners are cut away: an opaque oval filling the bitmap is
                // drawn on a transparent canvas, then SRC_IN draws the crop only where that oval
                // has alpha, so a 300x400 bitmap keeps just its inscribed ellipse and gets
                // transparent corners.
                if (cropImageView.getCropShape() == CropImageView.CropShape.OVAL) {
                    Bitmap bm = result.getBitmap();

                    int width = bm.getWidth();
                    int height = bm.getHeight();
                    Bitmap output = Bitmap.createBitmap(width, height,
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);

                    final Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    canvas.drawARGB(0, 0, 0, 0);
                    paint.setColor(0xff424242);
                    RectF rectF = new RectF(0, 0, width, height);
                    canvas.drawOval(rectF, paint);

                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(bm, 0, 0, paint);
                    // The source bitmap is recycled once copied into output, so only output may be
                    // used from here on.
                    bm.recycle();

                    CropResultActivity.resultBitmap = output;
                } else CropResultActivity.resultBitmap = result.getBitmap();
            }
            startActivity(intent);
        } else {
            Log.e("AIC", "Failed to crop image", result.getError());
            showMessage("Image crop failed: " + result.getError().getMessage());
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        handleCropResult(result);
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (error == null) {
            getNotifier().show("Image load successful");
        } else {
            Log.e("AIC", "Failed to load image by URI", error);
            showMessage("Image load failed: " + error.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A crop activity result is read from the CROP_IMAGE_EXTRA_RESULT extra. One without it, as
        // when the user cancels, has nothing to handle.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            final CropImageView.CropResult result =
                    data != null ?
                            (CropImage.ActivityResult) data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT) : null;
            if (result != null) handleCropResult(result);
        }
    }

    /** Shows the picked photo for cropping. */
    public void setImageUri(Uri uri) {
        cropImageView.setImageUriAsync(uri);
    }

    /** Crops the photo; the result opens CropResultActivity. */
    public void cropImage() {
        cropImageView.getCroppedImageAsync();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_addeditphoto, container, false);
        ButterKnife.bind(this, rootView);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The view is null if the fragment detaches before onViewCreated ran; clearing the
        // listeners keeps the view from calling back into a detached fragment.
        if (cropImageView != null) {
            cropImageView.setOnSetImageUriCompleteListener(null);
            cropImageView.setOnCropImageCompleteListener(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Crop starts the same async crop as cropImage, rotate turns the image by 90 degrees on
        // each tap, and the flips mirror it.
        if (item.getItemId() == R.id.main_action_crop) {
            cropImageView.getCroppedImageAsync();
            return true;
        } else if (item.getItemId() == R.id.main_action_rotate) {
            cropImageView.rotateImage(90);
            return true;
        } else if (item.getItemId() == R.id.main_action_flip_horizontally) {
            cropImageView.flipImageHorizontally();
            return true;
        } else if (item.getItemId() == R.id.main_action_flip_vertically) {
            cropImageView.flipImageVertically();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cropImageView = view.findViewById(R.id.cropImageView);
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setOnCropImageCompleteListener(this);

        Pair<Integer, Integer> aspectRatio = new Pair<>(1, 1);
        cropImageView.getScaleType();
        // The current view settings are read so those not overridden below are written back
        // unchanged.
        CropImageView.CropShape cropShape = cropImageView.getCropShape();
        cropImageView.isFixAspectRatio();
        boolean showCropOverlay = cropImageView.isShowCropOverlay();
        boolean showProgressBar = cropImageView.isShowProgressBar();
        boolean autoZoomEnabled = cropImageView.isAutoZoomEnabled();
        int maxZoom = cropImageView.getMaxZoom();
        boolean flippedHorizontally = cropImageView.isFlippedHorizontally();
        boolean flippedVertically = cropImageView.isFlippedVertically();
        CropImageView.Guidelines guidelines = cropImageView.getGuidelines();


        // The crop frame is locked to width 9 by height 16, for example 450 wide by 800 tall, with
        // multi-touch resizing off.
        aspectRatio = new Pair<>(9, 16);
        cropImageView.setScaleType(CropImageView.ScaleType.FIT_CENTER);

        cropImageView.setCropShape(cropShape);
        cropImageView.setGuidelines(guidelines);
        cropImageView.setAspectRatio(aspectRatio.first, aspectRatio.second);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setMultiTouchEnabled(false);
        cropImageView.setShowCropOverlay(showCropOverlay);
        cropImageView.setShowProgressBar(showProgressBar);
        cropImageView.setAutoZoomEnabled(autoZoomEnabled);
        cropImageView.setMaxZoom(maxZoom);
        cropImageView.setFlippedHorizontally(flippedHorizontally);
        cropImageView.setFlippedVertically(flippedVertically);

        // Initial crop window from left 500, top 300 to right 1000, bottom 1200, which is 500 wide
        // by 900 tall.
        Rect rect = new Rect(500, 300, 1000, 1200);
        cropImageView.setCropRect(rect);

    }
}
