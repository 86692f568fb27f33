/*
 * Shows the done screen from done_layout, whose btn_done button finishes the hosting activity;
 * newInstance builds it without arguments.
 */
package app.jaltelix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.midavia.weatherapps.R;

import base.BaseFragment;

public class WidgetDoneFragment extends BaseFragment {
    private void onDoneClicked(View v) {
        // Closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    public static WidgetDoneFragment newInstance() {
        return new WidgetDoneFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.done_layout, container, false);
        v.findViewById(R.id.btn_done)
                .setOnClickListener(this::onDoneClicked);
        return v;
    }
}
