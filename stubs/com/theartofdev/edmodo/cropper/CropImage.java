// Stand-in for Android-Image-Cropper's CropImage: here only its ActivityResult, the crop result a
// cropping activity returns as a Parcelable extra.
package com.theartofdev.edmodo.cropper;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class CropImage {
    private CropImage() {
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
            dest.writeParcelable(a(), flags);
            dest.writeParcelable(h(), flags);
            dest.writeSerializable(getError());
            dest.writeInt(g());
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
