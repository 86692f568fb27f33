/*
 * Checks how WallpaperDB picks themes and image ids from its seeded data under Robolectric. pick()
 * and storeThemes() call the asynchronous getWallpaper and loadThemes, then idle the main looper
 * so the listeners run. They return the result or an "error:" text, so a failure shows in the
 * assertion message. Within a test, incrementImageCount, toggleDevMode and the shuffle_themes pref
 * change what later calls return.
 */
package com.midavia.weatherapps.backend.wallpaperdb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.midavia.weatherapps.db.models.WDOImageMeta;
import com.midavia.weatherapps.db.models.WeatherDataObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.core.AppConstants;
import app.core.AppPrefs;
import themes.ThemeInfo;

/** How WallpaperDB picks a wallpaper from the seeded themes data (firebase-seed). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WallpaperDBSelectionTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Sets only the condition code, the night flag and the feels-like temperature in °F.
     */
    private static WeatherDataObject weather(String conditionCode, boolean night, double feelsLikeF) {
        WeatherDataObject wdo = new WeatherDataObject();
        wdo.setConditionCode(conditionCode);
        wdo.setNight(night);
        wdo.setFeelLikeF(feelsLikeF);
        return wdo;
    }

    /** The id of the new wallpaper getWallpaper gives, or the error text. */
    private String pick(String theme, WeatherDataObject wdo) {
        // A one-element array lets the anonymous listener write the result back; it stays null if
        // no callback ran during the idle.
        String[] result = new String[1];
        WallpaperDB.getWallpaper(context, false, true, theme, WallpaperDB.ImageSize.STANDARD, wdo,
                new WallpaperDB.GetWallpaperResultListener() {
                    @Override
                    public void onSuccess(Integer imageCount, String wallpaperId, WDOImageMeta imageMeta) {
                        result[0] = wallpaperId;
                    }

                    @Override
                    public void onError(String err) {
                        result[0] = "error:" + err;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /** The ids of the themes loadThemes lists, in order. */
    private List<String> storeThemes() {
        // Each theme's id is added in the order the listener receives them; an error adds one
        // "error:" entry instead.
        List<String> ids = new ArrayList<>();
        WallpaperDB.loadThemes(context, new ThemesListener() {
            @Override
            public void onThemesLoaded(List themes) {
                for (Object theme : themes) {
                    ids.add(((ThemeInfo) theme).getId());
                }
            }

            @Override
            public void onError(String error) {
                ids.add("error:" + error);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return ids;
    }

    @Test
    public void theStoreListsTheAppsThemesByPriorityAndDevModeSwitchesTheCollections() {
        // The store lists grumpy-winter before grumpy-spring. Toggling dev mode once shows only
        // grumpy-dev, and toggling it again restores the list.
        assertEquals(Arrays.asList("grumpy-winter", "grumpy-spring"), storeThemes());
        WallpaperDB.toggleDevMode(context);
        assertEquals(Collections.singletonList("grumpy-dev"), storeThemes());
        // In dev mode the dev theme's image is picked even for a rainy night.
        assertEquals("dev-day-partly-1", pick("grumpy-dev", weather("rain", true, 60)));
        WallpaperDB.toggleDevMode(context);
        assertEquals(Arrays.asList("grumpy-winter", "grumpy-spring"), storeThemes());
    }

    @Test
    public void theLeastShownImageWinsThenTheLowerPriorityThenTheLargerNumber() {
        WeatherDataObject wdo = weather("partlycloudy", false, 70);
        // With equal counts, go-day-partly-2 wins first. Once it has been shown, go-day-partly-1
        // beats go-day-partly-3, both at zero. Once 1 and 2 have each been shown, 3 is the least
        // shown.
        assertEquals("go-day-partly-2", pick("grumpy-original", wdo));
        WallpaperDB.incrementImageCount(context, "go-day-partly-2", 1);
        assertEquals("go-day-partly-1", pick("grumpy-original", wdo));
        WallpaperDB.incrementImageCount(context, "go-day-partly-1", 1);
        assertEquals("go-day-partly-3", pick("grumpy-original", wdo));
    }

    @Test
    public void aHotClearDayShowsTheHotImageAndTheNightFallsBackToClear() {
        // A feels-like of 100°F on a clear day picks the hot image; the same weather at night
        // picks the clear night image.
        assertEquals("go-day-hot-1", pick("grumpy-original", weather("clear", false, 100)));
        assertEquals("go-night-clear-1", pick("grumpy-original", weather("clear", true, 100)));
        // A theme with only day images uses them at night too.
        assertEquals("gw-day-partly-1", pick("grumpy-winter", weather("partlycloudy", true, 60)));
    }

    @Test
    public void aShuffleSkipsTheLastThemeByItsAliasAndKeepsASingleOne() {
        // The shuffle set holds the alias "grumpy" and grumpy-winter. With grumpy-original stored
        // as the last wallpaper before each of ten picks, every pick must be grumpy-winter.
        AppPrefs.getPrefs(context).edit().putStringSet("shuffle_themes", new HashSet<>(Arrays.asList("grumpy", "grumpy-winter"))).commit();
        WeatherDataObject wdo = weather("partlycloudy", false, 60);
        for (int i = 0; i < 10; i++) {
            AppPrefs.putString(context, AppConstants.WALLPAPER_PREF_KEY, "grumpy-original");
            assertEquals("gw-day-partly-1", pick("grumpy-shuffle", wdo));
        }

        AppPrefs.getPrefs(context).edit().putStringSet("shuffle_themes", new HashSet<>(Arrays.asList("grumpy-winter"))).commit();
        // With only grumpy-winter left in the set, it is still picked.
        assertEquals("gw-day-partly-1", pick("grumpy-shuffle", wdo));
    }

    @Test
    public void aLostOverrideFallsBackToAnImageOfTheTheme() {
        WeatherDataObject wdo = weather("rain", false, 60);
        // The override id ov-gone must not resolve, so the expected result is the theme's own
        // day-partly image.
        wdo.setIsWallpaperOverride(true);
        wdo.setWallpaperId("ov-gone");
        String[] result = new String[1];
        WallpaperDB.getWallpaper(context, false, false, "grumpy-winter", WallpaperDB.ImageSize.STANDARD, wdo,
                new WallpaperDB.GetWallpaperResultListener() {
                    @Override
                    public void onSuccess(Integer imageCount, String wallpaperId, WDOImageMeta imageMeta) {
                        // Records the STANDARD remote path rather than the id, so the check covers
                        // where the image would be loaded from.
                        result[0] = imageMeta.getRemotePath(WallpaperDB.ImageSize.STANDARD);
                    }

                    @Override
                    public void onError(String err) {
                        result[0] = "error:" + err;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("content/v1/grumpy-winter/1_gw_day_partly.png", result[0]);
    }
}
