/*
 * Shows the cropped photo and, on Next, stores it for the sticker editor. The bitmap comes from
 * decoding the "URI" extra, or, when there is none, from resultBitmap. Next writes it to
 * "cropped.jpg" in the cache directory through FileUtils and only then opens ResultActivity with a
 * progress of 100.0.
 */
package com.midavia.weatherapps.ui.croppicture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.ui.result.ResultActivity;
import com.midavia.weatherapps.utils.FileUtils;

import java.io.File;
import java.io.InputStream;

import base.BaseActivity;

/**
 * Shows the cropped photo (given as the "URI" extra, read at "SAMPLE_SIZE", or in resultBitmap);
 * Next hands it to the sticker editor.
 */
public class CropResultActivity extends BaseActivity {
    /** The cropped picture, when the crop gave a bitmap rather than a file. */
    public static Bitmap resultBitmap;

    ImageView imageView;
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_result);
        activity = this;
        initToolbar();

        Uri uri = getIntent().getParcelableExtra("URI");
        // SAMPLE_SIZE 1 decodes at full size; e.g. 4 gives a quarter of the width and height. A
        // failed decode leaves cropped null, which Next then reports.
        cropped = uri == null ? resultBitmap : decode(uri, getIntent().getIntExtra("SAMPLE_SIZE", 1));
        imageView.setImageBitmap(cropped);
        findViewById(R.id.next_text_view).setOnClickListener(v -> next());
    }

    private Bitmap decode(Uri uri, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // The stream is closed by try-with-resources, and any failure to open or decode yields
        // null.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void next() {
        FileUtils store = new FileUtils(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        // Both checks must pass before the editor opens; a missing bitmap or a failed write shows
        // byo_crop_missing instead.
        if (cropped != null && store.putBitmap(cropped, new File(getCacheDir(), "cropped.jpg"))) {
            launch(new Intent(this, ResultActivity.class).putExtra("progress", 100.0));
        } else {
            showMessage(getString(R.string.byo_crop_missing));
        }
    }
}
