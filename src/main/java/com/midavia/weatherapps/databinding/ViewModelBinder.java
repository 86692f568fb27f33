package com.midavia.weatherapps.databinding;

import android.view.View;
import android.widget.TextView;

import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.viewmodel.FragmentHost;

/**
 * Binds the photo list layout (fragment_buildyourown) to its view model: the action button shows
 * the list state's text and calls the view model when tapped.
 */
public class ViewModelBinder {
    private final TextView actionView;
    private FragmentHost viewModel;

    private ViewModelBinder(View root) {
        actionView = root.findViewById(R.id.action_text_view);
    }

    public static ViewModelBinder from(View root) {
        return new ViewModelBinder(root);
    }

    public void setViewModel(FragmentHost viewModel) {
        this.viewModel = viewModel;
        viewModel.listState.setObserver(() -> actionView.setText(viewModel.listState.actionText));
        viewModel.listState.notifyChange();
        actionView.setOnClickListener(v -> viewModel.onActionClicked());
    }

    public FragmentHost getViewModel() {
        return viewModel;
    }
}
