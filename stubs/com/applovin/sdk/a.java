// Stand-in for the image cropper's (Android-Image-Cropper, not served here) picker helpers, which
// the app calls under the obfuscated name com.applovin.sdk.a; it is no AppLovin class. Read from the
// callers: k = is an explicit camera permission needed, o = open the image source chooser (result
// under request code 200), e = the picked image's uri, l = is read-storage permission needed.
package com.applovin.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

public final class a {

    private a() {
    }

    /**
     * True when the app declares the CAMERA permission but does not hold it, so a camera capture
     * would be refused until it is granted.
     */
    public static boolean k(Context context) {
        try {
            String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            return requested != null && Arrays.asList(requested).contains(Manifest.permission.CAMERA)
                    && context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Offers the gallery and the camera in a chooser; the answer reaches the activity's
     * onActivityResult under request code 200.
     */
    public static void o(Activity activity) {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, captureUri(activity))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), null)
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        activity.startActivityForResult(chooser, 200);
    }

    /**
     * The picked image, or the camera's output file when the result names no image.
     */
    public static Uri e(Context context, Intent data) {
        boolean fromCamera = data == null || data.getData() == null
                || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction());
        return fromCamera ? captureUri(context) : data.getData();
    }

    /**
     * True when the image cannot be read without READ_EXTERNAL_STORAGE, which the app lacks.
     */
    public static boolean l(Context context, Uri uri) {
        if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /** The camera's output file, in the cache folder the app's FileProvider shares. */
    private static Uri captureUri(Context context) {
        File file = new File(com.midavia.weatherapps.utils.FileUtils.sharedImagesDir(context), "capture.jpg");
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
