package com.midavia.weatherapps.db.models;

import android.content.Context;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.midavia.weatherapps.backend.wallpaperdb.WallpaperDB;

/**
 * Where the wallpaper currently chosen for a location is stored: bucket, folder, version, theme and
 * file names (the small file is the widget's), with its text colour level and override flag.
 */
public class WDOImageMeta {

    private String bucketURL;
    private String folder;
    private String version;
    private String theme;
    private String filename;
    private String smallFilename;
    private int color;
    private boolean override;

    public void setBucketURL(String bucketURL) {
        this.bucketURL = bucketURL;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setSmallFilename(String smallFilename) {
        this.smallFilename = smallFilename;
    }

    /** A single 0-255 level, used for red, green and blue alike. */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    /**
     * The image's path in its bucket, folder/version/theme/file, e.g.
     * "content/v1/grumpy-original/1_go_day_clear_wgt1.png"; WIDGET_SMALL takes the small file.
     */
    public String getRemotePath(WallpaperDB.ImageSize size) {
        String file = size == WallpaperDB.ImageSize.WIDGET_SMALL ? smallFilename : filename;
        return folder + "/" + version + "/" + theme + "/" + file;
    }

    public StorageReference getStorageReference(Context context, WallpaperDB.ImageSize size) {
        return FirebaseStorage.getInstance(bucketURL).getReferenceFromUrl(bucketURL).child(getRemotePath(size));
    }
}
