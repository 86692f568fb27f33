package com.midavia.weatherapps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.core.CrashReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The wallpaper behind the weather pages. Images are the files ThemeConfigStore saved under
 * files/wallpapers/, else the app's assets under "wallpapers/"; a missing image leaves a plain
 * dark background.
 */
public class BackgroundFragment extends Fragment {
    static final String WALLPAPER_DIR = "wallpapers/";

    private ImageView imageView;
    private String fileName;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(requireContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.DKGRAY);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (fileName != null) {
            showImage();
        }
        return imageView;
    }

    /**
     * Shows the image of that file name for the page; textG is the page's text level, which the
     * page applies to its own text.
     */
    public void setWallpaper(String fileName, int pageIndex, int textG) {
        this.fileName = fileName;
        if (imageView != null) {
            showImage();
        }
    }

    private void showImage() {
        Bitmap bitmap = null;
        File file = new File(requireContext().getFilesDir(), WALLPAPER_DIR + fileName);
        try (InputStream in = file.exists() ? new FileInputStream(file) : requireContext().getAssets().open(WALLPAPER_DIR + fileName)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception ex) {
            CrashReporter.recordException(ex);
        }
        imageView.setImageBitmap(bitmap);
    }
}
