package com.midavia.weatherapps.viewmodel;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import com.midavia.weatherapps.ui.buildOwnFragment.BuildYourOwnFragment;
import com.midavia.weatherapps.ui.buildOwnFragment.BuildYourOwnView;

import java.util.List;

/**
 * The view model of the photo list: the selection state its action button shows, and what that
 * button does.
 */
public class FragmentHost extends ViewModel {

    /** Whether photos are being selected for deletion, and the action button's text. */
    public static class ListState {
        public boolean selectionMode;
        public String actionText = "Delete";
        private Runnable observer;

        public void setObserver(Runnable observer) {
            this.observer = observer;
        }

        public void notifyChange() {
            if (observer != null) observer.run();
        }
    }

    /** The fragment showing the list now. */
    public Fragment fragment;
    public final ListState listState = new ListState();

    public FragmentHost(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * With photos selected, asks to delete them; otherwise enters or leaves selection mode.
     */
    public void onActionClicked() {
        BuildYourOwnView view = (BuildYourOwnView) fragment;
        List<String> keys = view.getSelectedKeys();
        if (!keys.isEmpty()) {
            view.showDeleteDialog(keys);
            return;
        }
        listState.selectionMode = !listState.selectionMode;
        listState.actionText = listState.selectionMode ? "Done" : "Delete";
        listState.notifyChange();
        BuildYourOwnFragment.isDeleting = listState.selectionMode;
        view.refreshList();
    }

    public void onNewImageSelected(String imageName, String textR, String textG, String textB) {
        Log.d("FragmentHost", "selected " + imageName);
    }

    public void onPrevImageSelected(String imageName, String textR, String textG, String textB) {
        Log.d("FragmentHost", "deselected " + imageName);
    }
}
