package com.midavia.weatherapps.ui.result;

/**
 * The sticker editor as its presenter sees it.
 */
public interface ResultView {
    void toggleStickerEditing();

    void applyProgress(boolean adapterReset);

    void saveTheme();
}
