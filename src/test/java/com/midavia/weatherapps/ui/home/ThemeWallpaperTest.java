package com.midavia.weatherapps.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.ui.onboarding.subscription.SubscriptionFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.core.AppPrefs;
import app.weather.icons.WeatherDataRepository;
import testsupport.Wait;

/** The page's themed wallpaper (job B2) and the Theme Store (job J1), on the seeded themes data. */
@RunWith(RobolectricTestRunner.class)
public class ThemeWallpaperTest {

    private final Locale locale = Locale.getDefault();
    private org.robolectric.android.controller.ActivityController<HomeActivity> controller;
    private HomeActivity activity;
    private WeatherDataObject city;

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        // Home's receivers and pages go, so later tests' broadcasts and layouts reach only their own.
        controller.pause().stop().destroy();
    }

    /** Home with one saved city, clear and fresh, at this temperature (°C), by day. */
    private void startWith(String celsius) throws InterruptedException {
        city = new WeatherDataObject();
        city.setCity("London");
        city.setConditionIcon("clear");
        city.setCelsius(celsius);
        city.setLastRefeshed(String.valueOf(System.currentTimeMillis()));
        WeatherDataRepository.getInstance(RuntimeEnvironment.getApplication()).setWeatherDataList(new ArrayList<>(Collections.singletonList(city)));
        controller = Wait.setUp(Robolectric.buildActivity(HomeActivity.class));
        activity = controller.get();
    }

    /** The page's wallpaper file once it is the expected one. */
    private String wallpaper(String expected) throws InterruptedException {
        Wait.until("the wallpaper " + expected, () -> expected.equals(activity.userSettings.getLastWallpaper()));
        return activity.userSettings.getLastWallpaper();
    }

    @Test
    public void thePageShowsItsThemesImageForConditionHeatAndTime() throws InterruptedException {
        Locale.setDefault(Locale.UK);
        startWith("30");
        // 30 °C is hot in Britain (above 29) but not in the US (above 33).
        assertEquals("grumpy-original/1_go_day_hot.png", wallpaper("grumpy-original/1_go_day_hot.png"));

        Locale.setDefault(Locale.US);
        activity.updateWallpaper(false, 0, "test");
        assertEquals("grumpy-original/1_go_day_clear.png", wallpaper("grumpy-original/1_go_day_clear.png"));
        TextView credit = activity.findViewById(R.id.banner_and_navigation_container).findViewWithTag("copyright_text");
        assertEquals("Photo: Grumpy Cat Weather", credit.getText().toString());

        city.setNight(true);
        activity.updateWallpaper(false, 0, "test");
        assertEquals("grumpy-original/1_go_night_clear.png", wallpaper("grumpy-original/1_go_night_clear.png"));
    }

    /** Opens the Theme Store and chooses its item at that position. */
    private void choose(int position) {
        activity.findViewById(R.id.button_theme_store).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        grid.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFreeThemeChangesTheWallpaperAndAPaidOneLeadsToThePaywall() throws InterruptedException {
        Locale.setDefault(Locale.US);
        startWith("20");
        choose(1);
        assertEquals("grumpy-spring", AppPrefs.getTheme(activity));
        assertEquals("grumpy-spring/1_gs_day_clear.png", wallpaper("grumpy-spring/1_gs_day_clear.png"));

        choose(0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_wrapper_layout) instanceof SubscriptionFragment);
        assertEquals("grumpy-spring", AppPrefs.getTheme(activity));
    }
}
