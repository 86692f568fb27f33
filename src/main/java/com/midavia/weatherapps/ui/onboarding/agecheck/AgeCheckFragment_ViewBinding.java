/*
 * Fills AgeCheckFragment's yesButton from the inflated view when ButterKnife.bind is called on the
 * fragment.
 */
package com.midavia.weatherapps.ui.onboarding.agecheck;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.midavia.grumpycatweather.R;

public class AgeCheckFragment_ViewBinding implements Unbinder {
    @UiThread
    public AgeCheckFragment_ViewBinding(AgeCheckFragment fragment, View view) {

        // findRequiredView throws if the layout lacks age_check_yes_button, and names the field in
        // its message.
        fragment.yesButton = Utils.castView(Utils.findRequiredView(view, R.id.age_check_yes_button, "field 'yesButton'"), R.id.age_check_yes_button, "field 'yesButton'", Button.class);
    }

    @Override
    public void unbind() {
        // Nothing to release
    }

}
