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

/**
 * Implements the two listener types that are registered on cropImageView in onViewCreated and
 * cleared in onDetach.
 */
public final class CropImageFragment extends BaseFragment implements CropImageView.f_2, CropImageView.e_2 {
    @BindView(R.id.progress_text_view)
    TextView mProgressTextView;
    @BindView(R.id.progress_inc_textview)
    TextView mProgressIncTextView;
    @BindView(R.id.seekBar)
    SeekBar mSeekBar;
    private CropImageView cropImageView;

    /**
     * On success this opens CropResultActivity. A URI result travels as an Intent extra. A bitmap
     * result goes through the static CropResultActivity.resultBitmap instead.
     */
    private void handleCropResult(CropImageView.CropResult result) {

        if (result.getError() == null) {
            final Intent intent = new Intent(getActivity(), CropResultActivity.class);
            intent.putExtra("SAMPLE_SIZE", result.g());
            if (result.h() != null) {
                intent.putExtra("URI", result.h());
            } else {
                // Oval mask: an opaque oval is drawn first, then SRC_IN keeps source pixels only
                // where the oval is. The corners come out transparent, which needs the ARGB_8888
                // config.
                if (cropImageView.getCropShape() == CropImageView.CropShape.OVAL) {
                    Bitmap bm = result.a();

                    int width = bm.getWidth();
                    int height = bm.getHeight();
                    Bitmap output = Bitmap.createBitmap(width, height,
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(output);

                    final Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    // Clears to fully transparent, so pixels outside the oval keep zero alpha.
                    canvas.drawARGB(0, 0, 0, 0);
                    // Only the full alpha of this colour matters. SRC_IN takes the colour from the
                    // source bitmap.
                    paint.setColor(0xff424242);
                    RectF rectF = new RectF(0, 0, width, height);
                    canvas.drawOval(rectF, paint);

                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(bm, 0, 0, paint);
                    // The source bitmap is recycled once copied, so it must not be touched after
                    // this line.
                    bm.recycle();

                    CropResultActivity.resultBitmap = output;
                } else CropResultActivity.resultBitmap = result.a();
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
        // A result for 203 is read from the "CROP_IMAGE_EXTRA_RESULT" extra. One without it, as
        // when the user cancels, has nothing to handle.
        if (requestCode == 203) {
            final CropImageView.CropResult result =
                    data != null ?
                            (CropImage.ActivityResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null;
            if (result != null) handleCropResult(result);
        }
    }

    /** Shows the picked photo for cropping. */
    public void setImageUri(Uri uri) {
        cropImageView.setImageUriAsync(uri);
    }

    /** Crops the photo; the result opens CropResultActivity. */
    public void cropImage() {
        cropImageView.i();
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
        // Clears the listeners set in onViewCreated, so the view does not call back into a
        // detached fragment.
        if (cropImageView != null) {
            cropImageView.P(null);
            cropImageView.O(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled actions return true to consume the event. Any other item goes to super.
        if (item.getItemId() == R.id.main_action_crop) {
            cropImageView.i();
            return true;
        } else if (item.getItemId() == R.id.main_action_rotate) {
            cropImageView.z(90);
            return true;
        } else if (item.getItemId() == R.id.main_action_flip_horizontally) {
            cropImageView.d();
            return true;
        } else if (item.getItemId() == R.id.main_action_flip_vertically) {
            cropImageView.e();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cropImageView = view.findViewById(R.id.cropImageView);
        cropImageView.P(this);
        cropImageView.O(this);

        Pair<Integer, Integer> aspectRatio = new Pair<>(1, 1);
        cropImageView.n();
        // The values read here are passed back unchanged below, after the scale type is set.
        CropImageView.CropShape cropShape = cropImageView.getCropShape();
        cropImageView.r();
        boolean _autoZoom = cropImageView.u();
        boolean _multiTouch = cropImageView.v();
        boolean _showOverlay = cropImageView.q();
        int _maxZoom = cropImageView.l();
        boolean _showProgress = cropImageView.s();
        boolean _showFixAspectRatio = cropImageView.t();
        CropImageView.d_2 _flipMode = cropImageView.j();


        aspectRatio = new Pair<>(9, 16);
        cropImageView.setScaleType(CropImageView.ScaleType.FIT_CENTER);

        cropImageView.setCropShape(cropShape);
        cropImageView.K(_flipMode);
        cropImageView.B(aspectRatio.first, aspectRatio.second);
        cropImageView.H(true);
        cropImageView.N(false);
        cropImageView.T(_autoZoom);
        cropImageView.U(_multiTouch);
        cropImageView.C(_showOverlay);
        cropImageView.M(_maxZoom);
        cropImageView.I(_showProgress);
        cropImageView.J(_showFixAspectRatio);

        Rect rect = new Rect(500, 300, 1000, 1200);
        cropImageView.F(rect);

    }
}
