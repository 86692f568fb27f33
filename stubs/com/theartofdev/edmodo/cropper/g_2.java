// Stand-in for com.theartofdev.edmodo.cropper.g_2, a shrunk helper class the app's screens call
// under the cropper's package: g reports a caught exception, f logs a line, n logs a key and value
// (all to the log), d gives the directory for shared images and q saves a bitmap there as JPEG.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class g_2 {
    private static final String TAG = "g_2";

    private g_2() {
    }

    public static void g(Throwable error) {
        Log.e(TAG, "Caught exception", error);
    }

    public static void f(String message) {
        Log.i(TAG, message);
    }

    public static void n(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    /** The "images" directory in the app's cache, made if missing. */
    public static File d(Context context) {
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        return dir;
    }

    /** Writes the bitmap as a JPEG file of that name in dir, replacing any, and returns the file. */
    public static File q(Bitmap bitmap, String name, File dir) {
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
        return file;
    }
}
