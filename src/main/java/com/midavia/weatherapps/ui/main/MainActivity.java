/*
 * Sets up the My Themes screen with its toolbar and title, and adds BuildYourOwnFragment only on a
 * first creation. It also handles the answer to the camera permission request by opening
 * CaptureImageActivity or showing a toast. When the screen was opened with "from" set to "save",
 * Back relaunches the app first.
 */
package com.midavia.weatherapps.ui.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.ui.buildOwnFragment.BuildYourOwnFragment;
import com.midavia.weatherapps.ui.croppicture.CaptureImageActivity;
import com.midavia.weatherapps.utils.FileUtils;
import com.theartofdev.edmodo.cropper.CropImage;

import base.BaseActivity;

/**
 * My Themes: hosts the list of conditions and their photos (BuildYourOwnFragment). Adding a photo
 * opens CaptureImageActivity, after the permissions a condition row asks for under
 * CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_byo_main);
        activity = this;
        FileUtils.init(this);
        initToolbar();
        ((TextView) findViewById(R.id.title_text_view)).setText(R.string.title_my_themes);
        // After a re-creation, such as a rotation, the fragment manager restores the fragment by
        // itself. Adding it again here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new BuildYourOwnFragment()).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code go only to the superclass, so fragments and other
        // callers still receive them.
        if (requestCode == CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE) {
            // Only the first permission in the result is checked. An empty result, as when the
            // request is interrupted, counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launch(new Intent(this, CaptureImageActivity.class));
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
    }

    /** Saving a photo closed the screens below this one ("from" = "save"): Back reopens the app. */
    @Override
    public void onBackPressed() {
        if ("save".equals(getIntent().getStringExtra("from"))) {
            // The relaunch starts before super.onBackPressed closes this screen, so the user lands
            // back in the app instead of leaving it.
            launch(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        }
        super.onBackPressed();
    }
}
