/*
 * Fills DataAgreementFragment's agree button and text view from the inflated view when
 * ButterKnife.bind runs in the fragment's onCreateView. Both views have to exist in the layout.
 */
package com.midavia.weatherapps.ui.onboarding.dataAgreement;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.midavia.grumpycatweather.R;

public class DataAgreementFragment_ViewBinding implements Unbinder {

    @UiThread
    public DataAgreementFragment_ViewBinding(DataAgreementFragment fragment, View view) {
        // Each lookup throws if its id is missing and names the field in its message, so a layout
        // without either view fails at bind time rather than later.
        fragment.yesButton = Utils.castView(Utils.findRequiredView(view, R.id.data_agreement_agree_button, "field 'yesButton'"), R.id.data_agreement_agree_button, "field 'yesButton'", Button.class);
        fragment.dataAgreementTextView = Utils.castView(Utils.findRequiredView(view, R.id.data_agreement_text, "field 'dataAgreementTextView'"), R.id.data_agreement_text, "field 'dataAgreementTextView'", AppCompatTextView.class);
    }

    @Override
    public void unbind() {
        // Nothing to release
    }
}
