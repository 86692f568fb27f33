package com.midavia.weatherapps.backend.wallpaperdb;

import java.util.List;

/**
 * Receives WallpaperDB.loadThemes' result: the themes (themes.ThemeInfo) sorted by priority, or
 * the reason none could be listed.
 */
public interface ThemesListener {
    void onThemesLoaded(List themes);

    void onError(String error);
}
