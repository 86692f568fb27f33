/*
 * Lists stored theme images and deletes the selected ones. onCreateView binds the views and
 * attaches the FragmentHost view model, pointing it back at this fragment, and onResume installs a
 * fresh WeatherListCustomAdapter. The delete button of showDeleteDialog runs deleteSelected, which
 * removes each selected image's files and stored entry, resets the view model's list state and the
 * static isDeleting flag, and installs a new adapter. ThumbnailImageCustomAdapter reads and sets
 * that same flag as cards are tapped.
 */
package com.midavia.weatherapps.ui.buildOwnFragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.midavia.grumpycatweather.R;
import app.core.ThemeStorage;
import base.BaseFragment;
import com.midavia.weatherapps.databinding.ViewModelBinder;
import com.midavia.weatherapps.ui.buildOwnFragment.adapters.WeatherListCustomAdapter;
import com.midavia.weatherapps.utils.FileUtils;
import com.midavia.weatherapps.viewmodel.FragmentHost;
import com.midavia.weatherapps.viewmodel.WeatherViewModelFactory;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class BuildYourOwnFragment extends BaseFragment implements BuildYourOwnView {
    private Dialog dialog;
    /**
     * Static, so every instance and ThumbnailImageCustomAdapter share one value; it is true while
     * a selection for deletion is in progress.
     */
    public static boolean isDeleting = false;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    private WeatherListCustomAdapter adapter;
    @BindView(R.id.hint_text_view)
    TextView hintTextView;
    FragmentHost viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void deleteSelected(List<String> selectedKeys, View view) {
        if (selectedKeys != null && selectedKeys.size() > 0) {
            // Removing an entry shifts the later ones of its condition, so higher positions go first.
            Collections.sort(selectedKeys, (a, b) -> Integer.parseInt(b.split("_")[1]) - Integer.parseInt(a.split("_")[1]));
            // Example: keys Rain_2_... and Rain_0_... run in that order, so removing position 2
            // leaves position 0 where it was.
            for (String selectedKey : selectedKeys) {
                // Each key has the form <condition>_<position>_<thumbnail file name>
                String[] data = selectedKey.split("_", 3);
                // Example: Rain_2_thumb_my_pic.jpg splits into Rain, 2 and thumb_my_pic.jpg,
                // because the limit of 3 keeps later underscores in the file name.
                String conditionName = data[0];
                int position = Integer.parseInt(data[1]);
                String fileName = data[2];
                // file drops "thumb_" from the key's name and originalFile keeps it, so
                // thumb_a.jpg gives a.jpg and thumb_a.jpg; both are deleted only when a.jpg
                // exists, but the stored entry is removed in every case.
                File file = new File(FileUtils.resolvePath("/themes/byo"), fileName.replace("thumb_",""));
                File originalFile = new File(FileUtils.resolvePath("/themes/byo"), fileName);
                if(file.exists()) {
                    file.delete();
                    originalFile.delete();
                }
                ThemeStorage.removeImage(getActivity(), conditionName, position);
            }
            // Ends selection: the label goes back to "Delete" and the next tap on a card starts a
            // new selection.
            viewModel.listState.selectionMode = false;
            viewModel.listState.notifyChange();
            viewModel.listState.actionText = "Delete";
            viewModel.listState.notifyChange();
            isDeleting = false;
            adapter = new WeatherListCustomAdapter(getActivity(), viewModel);
            mRecyclerView.setAdapter(adapter);
        }
        // dialog must already exist, which holds when this is reached through the delete button
        // built in showDeleteDialog.
        dialog.dismiss();
    }

    public void showDeleteDialog(List<String> selectedKeys) {
        if (selectedKeys != null && selectedKeys.size() != 0) {
            // Built once and reused; setCancelable(false) means only its two buttons close it.
            if (dialog == null) {
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_layout);
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogStyle;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT
                );
            }

            // Listeners are set again on every call, so the delete button acts on this call's list
            // and not on one captured earlier.
            dialog.findViewById(R.id.cancel_button).setOnClickListener(view -> dialog.dismiss());

            dialog.findViewById(R.id.delete_button).setOnClickListener(view -> deleteSelected(selectedKeys, view));
            dialog.show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buildyourown, container, false);
        ButterKnife.bind(this, view);
        ViewModelBinder binder = ViewModelBinder.from(view);
        binder.setViewModel(
                ViewModelProviders
                        .of(this, new WeatherViewModelFactory(this))
                        .get(FragmentHost.class)
        );
        viewModel = binder.getViewModel();
        // The view model outlives a fragment recreated on a configuration change.
        viewModel.fragment = this;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the fragment always rebuilds the list from a new
        // adapter.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new WeatherListCustomAdapter(getActivity(), viewModel);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * adapter is null until the first onResume, so this method and getSelectedKeys must be called
     * after it.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void setHintVisible(boolean visible) {
        if (visible) hintTextView.setVisibility(View.VISIBLE);
        else hintTextView.setVisibility(View.GONE);
    }

    public List<String> getSelectedKeys() {
        return adapter.getSelectedPhotos();
    }
}
