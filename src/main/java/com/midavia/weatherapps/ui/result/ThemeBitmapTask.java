package com.midavia.weatherapps.ui.result;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Runs on the UI thread once the cropped photo is read: shows it in the sticker view, which then
 * starts with no stickers and is ready for editing.
 */
class ThemeBitmapTask implements Runnable {
    private final ResultActivity activity;
    private final Bitmap bitmap;

    ThemeBitmapTask(ResultActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        activity.binding.stickerView.setImageBitmap(bitmap);
        activity.setStickers(new ArrayList<>());
    }
}
