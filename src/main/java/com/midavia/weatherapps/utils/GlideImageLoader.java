package com.midavia.weatherapps.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.DataSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

/**
 * Loads a stored image as a Bitmap, off the main thread. The first load downloads it from its
 * storage reference (DataSource.REMOTE) and keeps the bytes in the cache directory under its
 * remote path; later loads of that path read the cached copy (DataSource.DATA_DISK_CACHE). The
 * callback runs on the main thread.
 */
public abstract class GlideImageLoader {

    private static final long MAX_BYTES = 10 * 1024 * 1024;

    public interface GlideImageLoadCallback {
        void onResourceReady(Object resource, DataSource dataSource);

        void onError(Exception e);
    }

    public static void loadImage(Context context, StorageReference reference, String remotePath,
                                 ExecutorService executor, GlideImageLoadCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        File cached = new File(new File(context.getCacheDir(), "images"), remotePath);
        executor.execute(() -> {
            try {
                DataSource source = DataSource.DATA_DISK_CACHE;
                Bitmap bitmap;
                if (cached.isFile()) {
                    bitmap = BitmapFactory.decodeFile(cached.getPath());
                } else {
                    source = DataSource.REMOTE;
                    byte[] bytes = Tasks.await(reference.getBytes(MAX_BYTES));
                    cached.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(cached)) {
                        out.write(bytes);
                    }
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
                if (bitmap == null) {
                    throw new IOException("Not an image: " + remotePath);
                }
                DataSource dataSource = source;
                main.post(() -> callback.onResourceReady(bitmap, dataSource));
            } catch (Exception e) {
                main.post(() -> callback.onError(e));
            }
        });
    }
}
