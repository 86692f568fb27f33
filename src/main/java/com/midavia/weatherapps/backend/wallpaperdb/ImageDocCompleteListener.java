/*
 * Completion handler for a single wallpaper image document lookup. When the task succeeds and the
 * document exists, it passes the snapshot and the request data held in ImageFetchCallback to
 * WallpaperDB.handleImageDocument. A missing document or a failed task is logged, sent to
 * CrashReporter and turned into an onError call on the request's listener.
 */
package com.midavia.weatherapps.backend.wallpaperdb;

import app.core.CrashReporter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.midavia.weatherapps.utils.Utilities;

class ImageDocCompleteListener implements OnCompleteListener<DocumentSnapshot> {

    /**
     * Supplies the context, theme key, image size, weather data and result listener used below.
     */
    final ImageFetchCallback callback;
    final Task<DocumentSnapshot> sourceTask;


    ImageDocCompleteListener(ImageFetchCallback callback, Task<DocumentSnapshot> task) {
        this.callback = callback;
        sourceTask = task;
    }

    @Override
    public void onComplete(Task<DocumentSnapshot> task) {

        if (task.isSuccessful()) {
            if (task.getResult().exists()) {
                WallpaperDB.handleImageDocument(callback.context, sourceTask.getResult(), callback.themeKey, callback.imageSize, callback.weatherData, callback.listener);
            } else {
                // no records found at all
                String err = " no records for " + callback.weatherData.getWallpaperId() + " found on server";
                Utilities.logWarning(callback.context, "WALLPAPER_DB_TAG", err);
                CrashReporter.recordException(new Exception("WallpaperDB.getImage no records found for id"));
                callback.listener.onError(err);
            }
        } else {
            String message = " unable to query theme " + callback.weatherData.getWallpaperId() + " from server:";
            // A non-null localized message replaces the default text entirely, so the wallpaper id
            // is left out of the logged and returned error.
            if (task.getException().getLocalizedMessage() != null) {
                message = " Exception:" + task.getException().getLocalizedMessage();
            }

            Utilities.logWarning(callback.context, "WALLPAPER_DB_TAG", message);

            CrashReporter.recordException(task.getException());
            callback.listener.onError(message);

        }
    }
}
