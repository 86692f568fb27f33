package com.midavia.weatherapps.ui.onboarding.agecheck;

import androidx.fragment.app.Fragment;

/**
 * Has no members; its binding class targets this type.
 */
public class AgeCheckFragment extends Fragment {
}
