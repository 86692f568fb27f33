/*
 * Builds the first-run overlay in code, with no layout file: a centred vertical column of title,
 * message and close button over a dark translucent background.
 */
package com.midavia.weatherapps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.midavia.grumpycatweather.R;

/**
 * The first-run overlay: a welcome over the pages. Its button closes it (pops it off the back
 * stack), which ends the first run for the host.
 */
public class FullScreenFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // Alpha 0xCC is 204 of 255, so the black covers about 80 percent and the pages stay
        // faintly visible.
        root.setBackgroundColor(Color.argb(0xCC, 0, 0, 0));
        // A clickable root consumes the touches it gets, so taps on the overlay do not reach the
        // pages underneath.
        root.setClickable(true);

        TextView title = new TextView(requireContext());
        title.setText(R.string.first_run_title);
        title.setTextColor(Color.WHITE);
        title.setTextSize(24);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView message = new TextView(requireContext());
        message.setText(R.string.first_run_message);
        message.setTextColor(Color.WHITE);
        message.setTextSize(16);
        message.setGravity(Gravity.CENTER);
        // These padding values are pixels, while the text sizes above are sp.
        message.setPadding(40, 20, 40, 40);
        root.addView(message);

        Button close = new Button(requireContext());
        close.setId(R.id.first_run_close);
        close.setText(R.string.first_run_button);
        // popBackStack removes the manager's top back stack entry, so the overlay closes only if
        // it was added with addToBackStack and is still on top.
        close.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        root.addView(close);
        return root;
    }
}
