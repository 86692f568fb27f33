/*
 * Routes each launch of the onboarding screen. When user_settings already holds a non-empty
 * "data_agreement_date", it forwards to HomeActivity; otherwise it shows a DataAgreementFragment
 * with no flow. That fragment writes the date when the user agrees, and the same check on back
 * press then sends the user home. The screen's width-to-height ratio is also cached in AppPrefs.
 */
package com.midavia.weatherapps.ui.onboarding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.core.CrashReporter;
import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.ui.home.HomeActivity;
import com.midavia.weatherapps.ui.onboarding.dataAgreement.DataAgreementFragment;

import app.core.AppPrefs;

public class OnBoardActivity extends AppCompatActivity {
    SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first. Home is started only once an agreement date has been
        // stored; before that, the default back behaviour is all that happens.
        if (!this.prefs.getString("data_agreement_date", "").isEmpty()) {
            finish();
            startActivity(new Intent(this, HomeActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This must be the same "user_settings" file that
        // DataAgreementFragment writes the agreement date to.
        this.prefs = getSharedPreferences("user_settings", MODE_PRIVATE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.on_board_activity);
        // The ratio is computed only while the stored value is not positive. For example, a
        // 1080x2340 screen stores 1080/2340 ≈ 0.46.
        if (AppPrefs.getFloat(this, "aspect_ratio") <= 0.0f) {
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            AppPrefs.putFloat(this, "aspect_ratio", ((float) point.x) / ((float) point.y));
        }
        try {
            // Returning right after finish keeps the agreement fragment from being added for a
            // user who already agreed.
            if (!this.prefs.getString("data_agreement_date", "").isEmpty()) {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.popup_enter, R.anim.popup_exit, R.anim.popup_enter, R.anim.popup_exit).replace(com.google.android.material.R.id.container, DataAgreementFragment.newInstance()).commit();
        } catch (Exception e) {
            // Any failure while choosing or showing the screen is recorded, and the user is still
            // sent on to home.
            CrashReporter.recordException(e);
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }
}
