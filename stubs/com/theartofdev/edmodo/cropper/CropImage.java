// Stand-in for Android-Image-Cropper's CropImage: the request codes and result extra the app uses,
// the picker helpers (is an explicit camera permission needed, open the image source chooser, the
// picked image's uri, is read-storage permission needed), and ActivityResult, the crop result a
// cropping activity returns as a Parcelable extra.
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

public final class CropImage {
    /** The extra holding a cropping activity's ActivityResult. */
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    /** The request code the image source chooser answers under. */
    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
    /** The request code for the read-storage permission a picked image needs. */
    public static final int PICK_IMAGE_PERMISSIONS_REQUEST_CODE = 201;
    /** The request code for the camera permission. */
    public static final int CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE = 2011;
    /** The request code a cropping activity answers under. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private CropImage() {
    }

    /**
     * True when the app declares the CAMERA permission but does not hold it, so a camera capture
     * would be refused until it is granted.
     */
    public static boolean isExplicitCameraPermissionRequired(Context context) {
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
     * onActivityResult under PICK_IMAGE_CHOOSER_REQUEST_CODE.
     */
    public static void startPickImageActivity(Activity activity) {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, captureUri(activity))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), null)
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        activity.startActivityForResult(chooser, PICK_IMAGE_CHOOSER_REQUEST_CODE);
    }

    /**
     * The picked image, or the camera's output file when the result names no image.
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        boolean fromCamera = data == null || data.getData() == null
                || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction());
        return fromCamera ? captureUri(context) : data.getData();
    }

    /**
     * True when the image cannot be read without READ_EXTERNAL_STORAGE, which the app lacks.
     */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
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

    public static final class ActivityResult extends CropImageView.CropResult implements Parcelable {
        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in.readParcelable(Bitmap.class.getClassLoader()),
                        in.readParcelable(Uri.class.getClassLoader()), (Exception) in.readSerializable(), in.readInt());
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };

        ActivityResult(Bitmap bitmap, Uri uri, Exception error, int sampleSize) {
            super(bitmap, uri, error, sampleSize);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(getBitmap(), flags);
            dest.writeParcelable(getUri(), flags);
            dest.writeSerializable(getError());
            dest.writeInt(getSampleSize());
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
