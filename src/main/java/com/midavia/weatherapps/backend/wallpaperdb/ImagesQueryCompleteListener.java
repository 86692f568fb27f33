/*
 * Completion handler for a theme-images query. A successful, non-empty result is passed with the
 * request data held in ImagesQueryCallback to WallpaperDB.handleImagesQuery, which picks one
 * image. An empty result or a failed task is logged, sent to CrashReporter and reported through
 * the listener's onError.
 */
package com.midavia.weatherapps.backend.wallpaperdb;

import app.core.CrashReporter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;
import com.midavia.weatherapps.utils.Utilities;

class ImagesQueryCompleteListener implements OnCompleteListener<QuerySnapshot> {

    final ImagesQueryCallback callback;


    ImagesQueryCompleteListener(ImagesQueryCallback callback) {
        this.callback = callback;

    }

    @Override
    public void onComplete(Task<QuerySnapshot> task) {

        if (task.isSuccessful()) {
            // Checking emptiness here keeps processImagesQuery from reaching its first-element
            // pick with an empty list.
            if (!task.getResult().isEmpty()) {
                WallpaperDB.handleImagesQuery(callback.context, task.getResult(), callback.weatherData, callback.themeKey, callback.imageSize, callback.listener);
            } else {
                // no records found at all
                String err = " no records for " + callback.themeKey + " theme found on server";
                Utilities.logWarning(callback.context, "WALLPAPER_DB_TAG", err);
                CrashReporter.recordException(new Exception("WallpaperDB.queryImagesTable - no records found for theme on server"));
                callback.listener.onError(err);
            }
        } else {
            String message = " unable to query theme " + callback.themeKey + " from server";
            // A non-null localized message replaces the default text, which drops the theme key
            // from the error.
            if (task.getException().getLocalizedMessage() != null) {
                message = "Exception:" + task.getException().getLocalizedMessage();
            }

            Utilities.logWarning(callback.context, "WALLPAPER_DB_TAG", message);

            CrashReporter.recordException(task.getException());
            callback.listener.onError(message);

        }
    }
}
