/*
 * Handles the first step of a cache-then-server read of one image document. The request's context,
 * theme key, size, weather data and listener are kept in package-visible fields. The server-step
 * listener is given this callback and reads them from there to finish the same request.
 */
package com.midavia.weatherapps.backend.wallpaperdb;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Source;
import com.midavia.weatherapps.db.models.WeatherDataObject;

/**
 * Completion of the cache read of the current wallpaper's image document. A document found in the
 * cache goes to handleImageDocument; otherwise the server is read once and
 * ImageDocCompleteListener handles that answer.
 */
class ImageFetchCallback implements OnCompleteListener<DocumentSnapshot> {

    final Context context;
    final String themeKey;
    final WallpaperDB.ImageSize imageSize;
    final WeatherDataObject weatherData;
    final WallpaperDB.GetImageResultListener listener;
    private final DocumentReference documentReference;

    ImageFetchCallback(Context context, String themeKey, WallpaperDB.ImageSize imageSize, WeatherDataObject weatherData,
                       WallpaperDB.GetImageResultListener listener, DocumentReference documentReference) {
        this.context = context;
        this.themeKey = themeKey;
        this.imageSize = imageSize;
        this.weatherData = weatherData;
        this.listener = listener;
        this.documentReference = documentReference;
    }

    @Override
    public void onComplete(Task<DocumentSnapshot> task) {
        // A successful read that finds no document is treated like a failed one, so a cache miss
        // also falls through to the server.
        if (task.isSuccessful() && task.getResult().exists()) {
            WallpaperDB.handleImageDocument(context, task.getResult(), themeKey, imageSize, weatherData, listener);
        } else {
            // Only Source.SERVER is asked here, so this second read skips the cache; its task goes
            // to the listener together with this callback.
            Task<DocumentSnapshot> serverTask = documentReference.get(Source.SERVER);
            serverTask.addOnCompleteListener(new ImageDocCompleteListener(this, serverTask));
        }
    }
}
