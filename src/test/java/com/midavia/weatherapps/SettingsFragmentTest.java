/*
 * Exercises the settings screen as HomeActivity hosts it. Before each test, one London city is
 * seeded with wind and forecast text in both unit systems, metric is switched on, home is opened
 * and its Settings button is tapped. The tests then tap rows and toggles and check prefs, views,
 * started intents, requested permissions, the notification channel and the developer screen. tap()
 * idles the main looper after each click so that posted work runs before the assertions.
 */
package com.midavia.weatherapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.midavia.weatherapps.backend.wallpaperdb.WallpaperDB;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.db.models.WeatherDataObjectDay;
import com.midavia.weatherapps.features.developer.DeveloperActivity;
import com.midavia.weatherapps.ui.home.HomeActivity;
import com.midavia.weatherapps.ui.onboarding.subscription.SubscriptionFragment;
import com.revenuecat.purchases.Purchases;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

import app.core.AppPrefs;
import app.weather.icons.WeatherDataRepository;
import cn.pedant.SweetAlert.SweetAlertDialog;
import testsupport.Wait;

/** Settings opened from home's Settings button, as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    /** Home with one fresh metric city, then its Settings button. */
    @Before
    public void openSettings() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        Purchases.setTestOutcome(null);
        // Starting in metric makes the imperial toggle in the first test an actual change of
        // units.
        AppPrefs.putBoolean(app, "metric_system", true);
        WeatherDataObject city = new WeatherDataObject();
        city.setCity("London");
        // Wind and forecast text are each stored once per unit system; the US values are what the
        // page must show after the switch.
        city.setWind("24 km/h", WeatherDataObject.Units.METRIC);
        city.setWind("15 mph", WeatherDataObject.Units.US);
        WeatherDataObjectDay today = new WeatherDataObjectDay();
        today.setTextForecast("Sunny. High 20°.", WeatherDataObject.Units.METRIC);
        today.setTextForecast("Sunny. High 68°.", WeatherDataObject.Units.US);
        city.getDaysArray().add(today);
        city.setCaptionTitle("Sunny");
        city.setLastRefeshed(String.valueOf(System.currentTimeMillis()));
        WeatherDataRepository.getInstance(app).setWeatherDataList(new ArrayList<>(Collections.singletonList(city)));
        controller = Wait.setUp(Robolectric.buildActivity(HomeActivity.class));
        home = controller.get();
        shadowOf(home).clearNextStartedActivities(); // the first start's location permission request
        tap(R.id.button_settings);
    }

    private void tap(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchingUnitsAndGoingBackReloadsThePageInTheOtherUnit() throws InterruptedException {
        // Switches to imperial, then leaves settings; the page below must then redraw in US units.
        tap(R.id.imperialToggleButton);
        tap(R.id.nav_back_button_settings);

        assertFalse(AppPrefs.isMetric(home));
        assertFalse(home.getSupportFragmentManager().findFragmentById(R.id.boarding_frame) instanceof SettingsFragment);
        // The check uses startsWith because the label may carry more text after the value.
        assertTrue(((TextView) home.findViewById(R.id.wind_value)).getText().toString().startsWith("15 mph"));
        // The caption over the page too, once its text is shown.
        Wait.until("the caption in °F", () -> ((TextView) home.findViewById(R.id.caption_text)).getText().toString().equals("Sunny. High 68°."));
    }

    @Test
    public void notificationsOnCreatesTheChannelAndOffAsksForThePermission() {
        // Opening settings already created the channel and, with notifications allowed, hid the
        // off hint.
        assertNotNull(home.getSystemService(NotificationManager.class).getNotificationChannel("content_updates"));
        assertEquals(View.GONE, home.findViewById(R.id.notification_off_hint).getVisibility());

        shadowOf(home.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // Pause and resume make the screen read the notification state again after it was turned
        // off in the shadow.
        controller.pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.notification_off_hint).getVisibility());
        // With notifications off, the On toggle must request POST_NOTIFICATIONS.
        tap(R.id.notificationsOnToggleButton);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void upgradeOpensThePaywallAndSubscribersGetManage() {
        // While unsubscribed, the manage row is hidden and upgrade opens the subscription fragment
        // in boarding_frame.
        assertEquals(View.GONE, home.findViewById(R.id.manageSubscriptionRow).getVisibility());
        tap(R.id.upgradeRow);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.boarding_frame) instanceof SubscriptionFragment);

        AppPrefs.setSubscribed(home, true);
        // Two pops unwind the paywall and settings entries so that settings, opened again, reads
        // the new subscribed flag.
        home.getSupportFragmentManager().popBackStackImmediate();
        home.getSupportFragmentManager().popBackStackImmediate();
        tap(R.id.button_settings);
        assertEquals(View.GONE, home.findViewById(R.id.upgradeRow).getVisibility());
        tap(R.id.manageSubscriptionRow);
        // Confirming the dialog starts the store's subscription-management page for this package.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String manage = shadowOf(home).getNextStartedActivity().getDataString();
        assertTrue(manage, manage.startsWith("https://play.google.com/store/account/subscriptions?sku=")
                && manage.endsWith("&package=" + home.getPackageName()));
    }

    @Test
    public void feedbackOpensAMailAndTheLogoItsAttribution() {
        tap(R.id.feedbackRow);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("help@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tap(R.id.providerLogo);
        assertEquals("https://weatherkit.apple.com/legal-attribution.html", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void tenTapsOnTheUnitsOpenTheDeveloperScreenWhichSwitchesDevMode() {
        // Even i means imperial: taps 1, 3, 5, 7 and 9 are imperial and 2, 4, 6 and 8 metric, and
        // none of them starts anything. The tenth tap, imperial again, opens the developer screen.
        for (int i = 0; i < 9; i++) {
            tap(i % 2 == 0 ? R.id.imperialToggleButton : R.id.metricToggleButton);
        }
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
        tap(R.id.imperialToggleButton);
        Intent developer = shadowOf(home).getNextStartedActivity();
        assertEquals(DeveloperActivity.class.getName(), developer.getComponent().getClassName());

        // Captures the current dev mode so that the toggle check holds whatever state earlier
        // tests left.
        boolean devMode = WallpaperDB.isDevMode(home);
        DeveloperActivity screen = Robolectric.buildActivity(DeveloperActivity.class, developer).setup().get();
        ((Switch) screen.findViewById(R.id.devModeSwitch)).toggle();
        assertEquals(!devMode, WallpaperDB.isDevMode(home));
    }
}
