/*
 * Loads the theme list through WallpaperDB and either picks one theme by id or shows all of them
 * in a three-column grid dialog. Every pick goes through choose, which applies a usable theme to
 * the current page or opens the subscription paywall on the back stack. The store-viewed flags are
 * set only on a button tap, not when openStore is called directly with an id.
 */
package com.midavia.weatherapps.ui.home;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import app.core.AppPrefs;
import app.grid.ThemeGridImageAdapter;
import app.widget.subscription.LocationAddType;

import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.CloudFileInfo;
import themes.ThemeInfo;
import com.midavia.weatherapps.backend.wallpaperdb.ThemesListener;
import com.midavia.weatherapps.backend.wallpaperdb.WallpaperDB;
import com.midavia.weatherapps.ui.onboarding.subscription.SubscriptionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The Theme Store nav button: the themes WallpaperDB lists, in a grid. Choosing a theme the user
 * may use (free, owned or paid user) applies it; any other leads to the paywall.
 */
class ThemeStoreClickListener implements View.OnClickListener {
    private final HomeActivity activity;

    ThemeStoreClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.userSettings.setThemeStoreViewed(true);
        activity.userSettings.setEnteredStore(true);
        openStore(null);
    }

    /**
     * Loads the themes; with a themeId that is listed, that theme is chosen at once, otherwise the
     * grid is shown.
     */
    void openStore(String themeId) {
        // The listener runs after loading finishes. By then the activity may be closing, which is
        // why onThemesLoaded checks isFinishing before it touches any UI.
        WallpaperDB.loadThemes(activity, new ThemesListener() {
            @Override
            public void onThemesLoaded(List themes) {
                if (activity.isFinishing()) {
                    return;
                }
                // The search stops at the first theme whose id equals themeId. With themeId null,
                // equals(null) is false for every theme, so a plain button tap always falls
                // through to the grid.
                for (Object theme : themes) {
                    if (((ThemeInfo) theme).getId().equals(themeId)) {
                        choose((ThemeInfo) theme);
                        return;
                    }
                }
                showGrid(themes);
            }

            @Override
            public void onError(String error) {
                // A load error only shows the general error message. No grid opens and no theme is
                // chosen.
                activity.showError(R.string.error_general_title, R.string.error_general, Toast.LENGTH_SHORT, 45, activity);
            }
        });
    }

    private void showGrid(List themes) {
        // The items are built in the same order as themes, so a grid position is also an index
        // into themes. The click handler further down depends on that.
        ArrayList<CloudFileInfo> items = new ArrayList<>();
        for (Object theme : themes) {
            ThemeInfo info = (ThemeInfo) theme;
            CloudFileInfo item = new CloudFileInfo();
            item.setName(info.getId());
            item.setUrl(info.getTitle());
            item.setStorageRef(info.getIconReference());
            item.setUpdatedAt(info.getLastModified());
            items.add(item);
        }
        GridView grid = new GridView(activity);
        grid.setNumColumns(3);
        grid.setAdapter(new ThemeGridImageAdapter(activity, items));
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.theme_store_title)
                .setView(grid)
                .setNegativeButton(R.string.close, null)
                .create();
        // The listener is set after create() so that the lambda can dismiss this dialog before the
        // theme is chosen.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            choose((ThemeInfo) themes.get(position));
        });
        dialog.show();
    }

    private void choose(ThemeInfo theme) {
        // Boolean.TRUE.equals treats a null isFree as not free. In that case the theme counts as
        // usable only if the user is subscribed or owns its id.
        boolean usable = Boolean.TRUE.equals(theme.isFree()) || AppPrefs.isSubscribed(activity)
                || AppPrefs.getOwnedThemes(activity).contains(theme.getId());
        if (usable) {
            AppPrefs.setTheme(activity, theme.getId());
            // The new theme id is saved first, then the wallpaper of the page on screen is
            // redrawn, labelled with the "theme store" source.
            activity.updateWallpaper(true, activity.viewPager.getCurrentItem(), "theme store");
        } else {
            // The nav bar is hidden and the paywall is added over the content with addToBackStack,
            // so Back removes the paywall again. The -1 is passed to the paywall unchanged.
            activity.hideNavigationBar();
            activity.getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_wrapper_layout, SubscriptionFragment.newInstance(LocationAddType.THEME, -1))
                    .addToBackStack(null)
                    .commit();
        }
    }
}
