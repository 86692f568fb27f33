/*
 * Hosts CropImageFragment for picking and cropping one photo. onCreate adds the fragment, sets the
 * toolbar labels, and either asks for the camera permission or opens the library's image picker.
 * The picked URI is handed to the fragment, after a storage permission request when the library
 * says one is needed, with photoUri carrying the URI across that request. The toolbar's save text
 * starts the crop.
 */
package com.midavia.weatherapps.ui.croppicture;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.midavia.grumpycatweather.R;
import com.theartofdev.edmodo.cropper.CropImage;
import base.BaseActivity;

public class CaptureImageActivity extends BaseActivity{

    @BindView(R.id.close_image_button)
    ImageView mbackImageView;
    @BindView(R.id.title_text_view)
    TextView mTitleTextView;
    @BindView(R.id.delete_textview)
    TextView mSavePhoto;

    /**
     * Picked image waiting on the storage permission result; null until a pick needs that
     * permission.
     */
    private Uri photoUri;
    private CropImageFragment cropFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_image);
        activity = this;
        initToolbar();

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        cropFragment = new CropImageFragment();
        cropFragment.setArguments(new Bundle());
        // commit() schedules the transaction instead of running it at once, so the fragment's
        // cropImageView exists only after its view is created; setImageUri and cropImage rely on
        // it.
        fragmentTransaction.replace(com.google.android.material.R.id.container, cropFragment).commit();

        mbackImageView.setImageDrawable(getDrawable(R.drawable.ic_back_arrow));
        mTitleTextView.setText(getString(R.string.title_crop_photo));
        mSavePhoto.setText(getString(R.string.text_save));
        // Save crops the photo; the crop's result opens CropResultActivity.
        mSavePhoto.setOnClickListener(v -> cropFragment.cropImage());
        // On a grant, CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE leads onRequestPermissionsResult to make the same call as the else
        // branch.
        if (CropImage.isExplicitCameraPermissionRequired(this)) {
            requestPermissions(new String[]{
                    Manifest.permission.CAMERA                }, CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
        } else {
            CropImage.startPickImageActivity(this);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only PICK_IMAGE_CHOOSER_REQUEST_CODE with RESULT_OK is handled. Cancelled or other results are ignored.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            if (!CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                cropFragment.setImageUri(imageUri);
                return;
            }
            // Kept for the PICK_IMAGE_PERMISSIONS_REQUEST_CODE permission result, which checks that it is not null.
            photoUri = imageUri;
            requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
            }, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE) {
            // Only the first grant result is checked, which for this request is CAMERA.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startPickImageActivity(this);
            } else {
                // On a denial nothing finishes the activity, so it stays open with no image
                // loaded.
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // Again only the first result decides; for the pick request that is
            // READ_EXTERNAL_STORAGE, so a denied CAMERA alone still lets the crop proceed.
            if (photoUri != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cropFragment.setImageUri(photoUri);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
    }
}
