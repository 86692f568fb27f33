package com.midavia.weatherapps.backend.wallpaperdb;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.midavia.weatherapps.db.models.WeatherDataObject;

/**
 * Completion of the cache query of a theme's images for one condition and time. Images found in
 * the cache go to handleImagesQuery; otherwise the server is asked once and
 * ImagesQueryCompleteListener handles that answer.
 */
class ImagesQueryCallback implements OnCompleteListener<QuerySnapshot> {

    final Context context;
    final WeatherDataObject weatherData;
    final String themeKey;
    final WallpaperDB.ImageSize imageSize;
    final WallpaperDB.QueryImageTableListener listener;
    private final Query query;

    ImagesQueryCallback(Context context, WeatherDataObject weatherData, String themeKey, WallpaperDB.ImageSize imageSize,
                        WallpaperDB.QueryImageTableListener listener, Query query) {
        this.context = context;
        this.weatherData = weatherData;
        this.themeKey = themeKey;
        this.imageSize = imageSize;
        this.listener = listener;
        this.query = query;
    }

    @Override
    public void onComplete(Task<QuerySnapshot> task) {
        if (task.isSuccessful() && !task.getResult().isEmpty()) {
            WallpaperDB.handleImagesQuery(context, task.getResult(), weatherData, themeKey, imageSize, listener);
        } else {
            query.get(Source.SERVER).addOnCompleteListener(new ImagesQueryCompleteListener(this));
        }
    }
}
