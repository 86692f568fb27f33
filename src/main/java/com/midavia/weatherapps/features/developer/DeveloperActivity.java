package com.midavia.weatherapps.features.developer;

import android.os.Bundle;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.midavia.weatherapps.R;
import com.midavia.weatherapps.backend.wallpaperdb.WallpaperDB;

/**
 * The hidden developer screen (ten taps on the settings' unit toggles): the dev-mode switch, which
 * points the themes, images, overrides and bucket at their dev collections.
 */
public class DeveloperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);

        Switch devModeSwitch = findViewById(R.id.devModeSwitch);
        devModeSwitch.setChecked(WallpaperDB.isDevMode(this));
        devModeSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (checked != WallpaperDB.isDevMode(this)) {
                WallpaperDB.toggleDevMode(this);
            }
        });
    }
}
