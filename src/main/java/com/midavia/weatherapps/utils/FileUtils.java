package com.midavia.weatherapps.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's image files: folders under the app's files directory, and the cropped photo handed
 * from the crop screen to the sticker editor (a JPEG file whose path is kept in preferences).
 */
public class FileUtils {
    private static final String CROPPED_IMAGE_PATH = "cropped_image_path";
    /** The app's files directory, known once any context has asked for a file. */
    private static File baseDir;

    private final SharedPreferences prefs;

    public FileUtils(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static void init(Context context) {
        baseDir = context.getApplicationContext().getFilesDir();
    }

    /** The folder at this path under the app's files directory (e.g. "/themes/byo"), made if missing. */
    public static File resolvePath(String path) {
        File dir = new File(baseDir, path);
        dir.mkdirs();
        return dir;
    }

    /** The "images" directory in the app's cache, which the app's FileProvider shares; made if missing. */
    public static File sharedImagesDir(Context context) {
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        return dir;
    }

    /** Writes the bitmap as a JPEG file of that name in dir, replacing any, and returns the file. */
    public static File saveJpeg(Bitmap bitmap, String name, File dir) {
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
        return file;
    }

    /** The file of that name in the folder, or null when the folder cannot be made. */
    public static File getFile(Activity activity, String path, String name) {
        init(activity);
        File dir = resolvePath(path);
        return dir.isDirectory() ? new File(dir, name) : null;
    }

    /** Writes the bitmap to the file as a JPEG and remembers it as the photo being edited. */
    public boolean putBitmap(Bitmap bitmap, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        prefs.edit().putString(CROPPED_IMAGE_PATH, file.getAbsolutePath()).apply();
        return true;
    }

    /** The photo being edited, or null when there is none. */
    public Bitmap getBitmap() {
        String path = prefs.getString(CROPPED_IMAGE_PATH, null);
        if (path == null) return null;
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
