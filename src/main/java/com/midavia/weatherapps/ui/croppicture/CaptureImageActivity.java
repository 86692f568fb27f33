package com.midavia.weatherapps.ui.croppicture;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.midavia.grumpycatweather.R;
import base.BaseActivity;

/**
 * Hosts CropImageFragment under toolbar views and asks for camera permission as soon as it opens.
 */
public class CaptureImageActivity extends BaseActivity{

    @BindView(R.id.close_image_button)
    ImageView mbackImageView;
    @BindView(R.id.title_text_view)
    TextView mTitleTextView;
    @BindView(R.id.delete_textview)
    TextView mSavePhoto;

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

        final Fragment fragment = new CropImageFragment();
        cropFragment = (CropImageFragment) fragment;
        // An empty bundle is set, so getArguments() in the fragment is not null.
        fragment.setArguments(new Bundle());
        // replace needs the inflated layout to contain a view with this container id.
        fragmentTransaction.replace(com.google.android.material.R.id.container, fragment).commit();

        mbackImageView.setImageDrawable(getDrawable(R.drawable.ic_back_arrow));
        mTitleTextView.setText(getString(R.string.title_crop_photo));
        mSavePhoto.setText(getString(R.string.text_save));
        // Save crops the photo; the crop's result opens CropResultActivity.
        mSavePhoto.setOnClickListener(v -> cropFragment.cropImage());
        // On a grant, code 2011 leads onRequestPermissionsResult to make the same call as the else
        // branch.
        if (com.applovin.sdk.a.k(this)) {
            requestPermissions(new String[]{
                    Manifest.permission.CAMERA                }, 2011);
        } else {
            com.applovin.sdk.a.o(this);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 200 with RESULT_OK is handled. Cancelled or other results are ignored.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            Uri imageUri = com.applovin.sdk.a.e(this, data);
            if (!com.applovin.sdk.a.l(this, imageUri)) {
                cropFragment.setImageUri(imageUri);
                return;
            }
            // Kept for the code 201 permission result, which checks that it is not null.
            photoUri = imageUri;
            requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
            }, 201);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is checked. An empty array, as when the request is interrupted,
        // counts as a denial.
        if(requestCode == 2011) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                com.applovin.sdk.a.o(this);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
        // This is not an else-if, so both request codes are tested on every call.
        if (requestCode == 201) {
            if (photoUri != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cropFragment.setImageUri(photoUri);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
    }
}
