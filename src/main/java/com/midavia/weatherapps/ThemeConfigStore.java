package com.midavia.weatherapps;

import android.content.Context;

import com.theartofdev.edmodo.cropper.g_2;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The themes' wallpaper configuration, read from the app's asset "theme_config.json" and kept in
 * memory. Per theme id: "Image Map" (Day/Night, then condition, to image names), "Images" (image
 * name to "Image File Name" and "Text G") and an optional "Image Copyright Info".
 */
public class ThemeConfigStore {
    static final String CONFIG_ASSET = "theme_config.json";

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
     * Reads the configuration again.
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
            g_2.g(ex);
            themeConfig = new JSONObject();
        }
    }

    /**
     * Drops the copy in memory; the next getThemeConfig reads it again.
     */
    public synchronized void clear() {
        themeConfig = null;
    }
}
