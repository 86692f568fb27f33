/*
 * Asks the age question. On the yes button it records "yes" in user_settings and replaces itself
 * with a DataAgreementFragment that has no flow.
 */
package com.midavia.weatherapps.ui.onboarding.agecheck;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.ui.onboarding.dataAgreement.DataAgreementFragment;

/**
 * Asks the user's age. "Yes" is stored as "age_check_value" in user_settings, and the data
 * agreement, now with its update wording, takes this screen's place.
 */
public class AgeCheckFragment extends Fragment {
    @BindView(R.id.age_check_yes_button)
    Button yesButton;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.screen_age_check, viewGroup, false);
        ButterKnife.bind(this, view);
        // yesButton is filled only by ButterKnife.bind, so the listener has to be attached after
        // that call.
        yesButton.setOnClickListener(this::onYesClicked);
        return view;
    }

    void onYesClicked(View view) {
        // apply() updates the in-memory preferences at once. The DataAgreementFragment created
        // next therefore already reads "yes" and picks the ok button and the update wording.
        requireActivity().getSharedPreferences("user_settings", Context.MODE_PRIVATE).edit().putString("age_check_value", "yes").apply();
        // getId() is this fragment's own container, so the agreement screen takes the same spot.
        getParentFragmentManager().beginTransaction().replace(getId(), DataAgreementFragment.newInstance()).commit();
    }
}
