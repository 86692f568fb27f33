package com.midavia.weatherapps;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.google.firebase.storage.FirebaseStorage;
import com.midavia.weatherapps.backend.wallpaperdb.WallpaperDB;
import app.core.CrashReporter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The themes' wallpaper configuration, kept in memory. Per theme id: "Image Map" (Day/Night, then
 * condition, to image names), "Images" (image name to "Image File Name" and "Text G") and an
 * optional "Image Copyright Info". It starts as the app's asset "theme_config.json"; then each
 * theme of the themes data (WallpaperDB's collections) replaces its entry, with its images saved
 * from Storage under files/wallpapers/<theme id>/.
 */
public class ThemeConfigStore {
    static final String CONFIG_ASSET = "theme_config.json";

    /** Condition names of the Image Map and the image condition key each one shows. */
    static final String[][] CONDITIONS = {{"Clear", "clear"}, {"Partly Cloudy", "partly"},
            {"Mostly Cloudy", "mostly"}, {"Cloudy", "over"}, {"Rain", "rain"}, {"Thunderstorm", "thunder"},
            {"Snow", "snow"}, {"Hot", "hot"}, {"Cold", "cold"}};

    private static ThemeConfigStore instance;

    private final Context context;
    private JSONObject themeConfig;

    private ThemeConfigStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ThemeConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeConfigStore(context);
        }
        return instance;
    }

    /**
     * The configuration, read on first use. An unreadable asset gives an empty object, so every
     * theme lookup fails.
     */
    public synchronized JSONObject getThemeConfig() {
        if (themeConfig == null) {
            refreshThemes();
        }
        return themeConfig;
    }

    /**
     * Reads the configuration again: the asset at once, the themes data in the background, after
     * which the pages reload their wallpaper.
     */
    public synchronized void refreshThemes() {
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            themeConfig = new JSONObject(out.toString("UTF-8"));
        } catch (Exception ex) {
            CrashReporter.recordException(ex);
            themeConfig = new JSONObject();
        }
        final JSONObject base = themeConfig;
        new Thread(() -> loadThemesData(base)).start();
    }

    /**
     * Builds the entries of the themes listed for the app from their images; a theme that has
     * none, or whose images cannot be had, keeps the asset's entry. The aliases (e.g. "grumpy")
     * get their theme's entry.
     */
    void loadThemesData(JSONObject base) {
        try {
            JSONObject config = new JSONObject(base.toString());
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            List<DocumentSnapshot> themes = Tasks.await(db.collection(WallpaperDB.getThemesCollection(context))
                    .whereArrayContains("apps", "grumpy").get(Source.SERVER), 30, TimeUnit.SECONDS).getDocuments();
            for (DocumentSnapshot theme : themes) {
                try {
                    List<DocumentSnapshot> images = Tasks.await(db.collection(WallpaperDB.getThemeImagesCollection(context))
                            .whereEqualTo("theme_key", theme.getId()).get(Source.SERVER), 30, TimeUnit.SECONDS).getDocuments();
                    if (!images.isEmpty()) {
                        config.put(theme.getId(), themeEntry(theme, images));
                    }
                } catch (Exception ex) {
                    CrashReporter.recordException(ex);
                }
            }
            for (Object alias : AppConstants.placeholderMap.keySet()) {
                JSONObject entry = config.optJSONObject((String) AppConstants.placeholderMap.get(alias));
                if (entry != null) {
                    config.put((String) alias, entry);
                }
            }
            synchronized (this) {
                if (themeConfig != base) {
                    return;
                }
                themeConfig = config;
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update-wallpaper"));
        } catch (Exception ex) {
            CrashReporter.recordException(ex);
        }
    }

    /**
     * One theme's entry. A theme with one time key uses it by day and night, as WallpaperDB does.
     * A condition without images of its own shows the "partly" ones, else any of that time, else
     * any of the theme.
     */
    private JSONObject themeEntry(DocumentSnapshot theme, List<DocumentSnapshot> images) throws Exception {
        List<?> timeKeys = (List<?>) theme.get("available_time_keys");
        JSONObject imageMap = new JSONObject();
        for (String time : new String[]{"Day", "Night"}) {
            String timeKey = timeKeys != null && timeKeys.size() == 1 ? (String) timeKeys.get(0) : time.toLowerCase(Locale.US);
            JSONObject conditions = new JSONObject();
            for (String[] condition : CONDITIONS) {
                String[][] tries = {{timeKey, condition[1]}, {timeKey, "partly"}, {timeKey, null}, {null, null}};
                JSONArray names = new JSONArray();
                for (int i = 0; i < tries.length && names.length() == 0; i++) {
                    for (DocumentSnapshot image : images) {
                        if ((tries[i][0] == null || tries[i][0].equals(image.getString("time_key")))
                                && (tries[i][1] == null || tries[i][1].equals(image.getString("condition_key")))) {
                            names.put(image.getId());
                        }
                    }
                }
                conditions.put(condition[0], names);
            }
            imageMap.put(time, conditions);
        }
        JSONObject files = new JSONObject();
        JSONObject credits = new JSONObject();
        String bucket = WallpaperDB.getBucketUrl(context);
        for (DocumentSnapshot image : images) {
            String name = theme.getId() + "/" + image.getString("filename");
            File file = new File(context.getFilesDir(), BackgroundFragment.WALLPAPER_DIR + name);
            if (!file.exists()) {
                byte[] bytes = Tasks.await(FirebaseStorage.getInstance(bucket).getReferenceFromUrl(bucket)
                        .child("content").child("v1").child(name).getBytes(10 * 1024 * 1024), 60, TimeUnit.SECONDS);
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }
            }
            // The text level follows the image's colour: "g" is grey (140), anything else white.
            int level = "g".equals(image.getString("color")) ? 140 : 255;
            files.put(image.getId(), new JSONObject().put("Image File Name", name).put("Text G", level));
            Map<?, ?> credit = (Map<?, ?>) image.get("credit");
            if (credit != null) {
                String rgb = String.valueOf(level);
                credits.put(image.getId(), new JSONObject().put("Text", credit.get("text")).put("Web URL", credit.get("url"))
                        .put("Color", new JSONObject().put("R", rgb).put("G", rgb).put("B", rgb)));
            }
        }
        return new JSONObject().put("Image Map", imageMap).put("Images", files).put("Image Copyright Info", credits);
    }

    /**
     * Drops the copy in memory; the next getThemeConfig reads it again.
     */
    public synchronized void clear() {
        themeConfig = null;
    }
}
