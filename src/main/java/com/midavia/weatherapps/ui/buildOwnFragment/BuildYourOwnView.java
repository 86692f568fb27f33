package com.midavia.weatherapps.ui.buildOwnFragment;

import java.util.List;

/**
 * The photo list screen as its view model sees it.
 */
public interface BuildYourOwnView {
    void showDeleteDialog(List<String> selectedKeys);

    void refreshList();

    void setHintVisible(boolean visible);

    /** The keys of the photos selected for deletion. */
    List<String> getSelectedKeys();
}
