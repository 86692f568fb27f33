/*
 * Shows the data agreement text and agree button, choosing the wording by whether an age answer is
 * stored and whether AppUtils treats the default locale's country as GDPR. On agreement it stores
 * the time in user_settings, which OnBoardActivity checks to skip onboarding, and grants OneSignal
 * consent. It then moves on by the flow step read from its arguments. Steps 1 and 2 replace the
 * activity's container with widget city selection or the widget paywall. Any other step, including
 * the -1 of newInstance, finishes the activity and opens HomeActivity.
 */
package com.midavia.weatherapps.ui.onboarding.dataAgreement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.R;
import com.onesignal.OneSignal;
import com.midavia.weatherapps.ui.home.HomeActivity;
import com.midavia.weatherapps.utils.AppUtils;

import app.core.AppPrefs;
import app.jaltelix.WidgetCitySelectionFragment;
import app.widget.subscription.WidgetSubscriptionFragment;

import java.util.Locale;
import java.util.Objects;

public class DataAgreementFragment extends Fragment {
    /**
     * Read from the arguments newInstanceWithFlow sets, so each instance keeps its own flow, also
     * when recreated. -1 means no flow.
     */
    private int flowType = -1;
    /**
     * Only 1 and 2 change what onYesClicked does; every other value ends onboarding at home.
     */
    private int flowStep = -1;
    /**
     * Assigned in onCreateView before the click listener is attached, so a button click always
     * finds it set.
     */
    private SharedPreferences prefs;
    @BindView(R.id.data_agreement_text)
    AppCompatTextView dataAgreementTextView;
    @BindView(R.id.data_agreement_agree_button)
    Button yesButton;

    /**
     * Type and step go into the arguments bundle, which onCreateView reads back into the fields.
     */
    public static Fragment newInstanceWithFlow(int type, int step) {
        Bundle arguments = new Bundle();
        arguments.putInt("flowType", type);
        arguments.putInt("flowStep", step);
        Fragment fragment = new DataAgreementFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Without arguments, so this instance has no flow.
     */
    public static DataAgreementFragment newInstance() {
        return new DataAgreementFragment();
    }

    public void onYesClicked(View view) {
        SharedPreferences.Editor editor = this.prefs.edit();
        // The date is Unix time in whole seconds, as a string. For example, 1700000000123 ms gives
        // "1700000000". OnBoardActivity counts any non-empty value as agreed.
        editor.putString("data_agreement_date", String.valueOf(System.currentTimeMillis() / 1000));
        editor.apply();
        OneSignal.provideUserConsent(true);
        // Step 1: listed countries or premium users go to widget config at step 1; everyone else
        // sees the widget paywall.
        if (flowStep == 1) {
            // At step 1, either a listed country or a subscription leads to city selection, and
            // the step passed on is always 1.
            if (AppUtils.isListedCountry(Locale.getDefault().getCountry()) || AppPrefs.isSubscribed(getActivity())) {
                FragmentActivity activity = getActivity();
                Objects.requireNonNull(activity);
                // commitNow applies the replacement before the click handler returns.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, WidgetCitySelectionFragment.newInstance(flowType, 1)).commitNow();
            } else {
                FragmentActivity activity = getActivity();
                Objects.requireNonNull(activity);
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, WidgetSubscriptionFragment.newInstance(flowType, 1)).commitNow();
            }
        } else if (flowStep == 2) {
            // At step 2 the country is ignored; only the subscription decides, and step 2 is
            // passed on.
            if (AppPrefs.isSubscribed(getActivity())) {
                FragmentActivity activity = getActivity();
                Objects.requireNonNull(activity);
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, WidgetCitySelectionFragment.newInstance(flowType, flowStep)).commitNow();
            } else {
                FragmentActivity activity = getActivity();
                Objects.requireNonNull(activity);
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, WidgetSubscriptionFragment.newInstance(flowType, flowStep)).commitNow();
            }
        } else {
            // This covers the -1 of a flow-less instance and any other step: onboarding ends and
            // home opens.
            Activity activity = getActivity();
            Objects.requireNonNull(activity);
            activity.finish();
            startActivity(new Intent(getActivity(), HomeActivity.class));
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View view = layoutInflater.inflate(com.midavia.grumpycatweather.R.layout.screen_data_agreement, viewGroup, false);
        ButterKnife.bind(this, view);
        // newInstance sets no arguments, so both fields keep -1 and agreeing leads home.
        if (getArguments() != null) {
            flowType = getArguments().getInt("flowType");
            flowStep = getArguments().getInt("flowStep");
        }
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        this.prefs = activity.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
        String ageCheckValue = this.prefs.getString("age_check_value", "");
        // An empty value, or "not set" in any letter case, means no age answer. Anything else,
        // such as the "yes" from AgeCheckFragment, counts as answered.
        boolean ageChecked = !ageCheckValue.isEmpty() && !ageCheckValue.equalsIgnoreCase("not set");
        boolean isGdpr = AppUtils.isGdprCountry(Locale.getDefault().getCountry());
        this.dataAgreementTextView.setClickable(true);
        // LinkMovementMethod lets links inside the agreement text be tapped.
        this.dataAgreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
        this.dataAgreementTextView.setText(com.midavia.grumpycatweather.R.string.data_agreement_text);
        // There are four outcomes. An answered age gives the update text, GDPR or not, with the ok
        // label. No answer gives the first-time text, GDPR or not, with the agree label.
        if (ageChecked) {
            this.yesButton.setText(com.midavia.grumpycatweather.R.string.data_agreement_ok_button);
            if (isGdpr) {
                this.dataAgreementTextView.setText(com.midavia.grumpycatweather.R.string.data_agreement_text_update_gdpr);
            } else {
                this.dataAgreementTextView.setText(com.midavia.grumpycatweather.R.string.data_agreement_text_update);
            }
        } else {
            this.yesButton.setText(com.midavia.grumpycatweather.R.string.data_agreement_agree_button);
            if (isGdpr) {
                this.dataAgreementTextView.setText(com.midavia.grumpycatweather.R.string.data_agreement_text_gdpr);
            } else {
                this.dataAgreementTextView.setText(com.midavia.grumpycatweather.R.string.data_agreement_text);
            }
        }
        yesButton.setOnClickListener(this::onYesClicked);
        return view;
    }
}
