/*
 * Robolectric tests that drive the widget configure activity through the widget id in its launch
 * intent. Each test then checks the result code, the fragment in the container, the latest dialog
 * or the saved preferences. setUp empties the repository's city list and configures Purchases
 * before any activity is built. configure builds the activity and drains the main looper so that
 * work it posts has run before any assertion. Location tests prime the shadow LocationManager and
 * the shadow geocoder before the tap they depend on, so the activity reads them when it looks.
 */
package com.midavia.weatherapps.widget.freewidgetconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.midavia.weatherapps.R;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.ui.onboarding.OnBoardActivity;
import com.midavia.weatherapps.utils.Utilities;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import app.core.AppPrefs;
import app.widget.subscription.WidgetSubscriptionFragment;
import app.weather.icons.WeatherDataRepository;
import testsupport.Wait;

/** Adding a widget: consent and the access check, city selection, and one widget only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeAppWidgetConfigureActivityTest {

    /**
     * The application shared by the preferences, the repository and the shadows in every test.
     */
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        WeatherDataRepository.getInstance(context).getWeatherDataList().clear(); // no saved city yet
        // Purchases is configured on each test's fresh application before the activity is built.
        Purchases.configure(new PurchasesConfiguration.Builder(context, "test").build());
    }

    @After
    public void tearDown() {
        // Emptying the list again after the test leaves the repository empty for whatever runs
        // next, whatever the order.
        WeatherDataRepository.getInstance(context).getWeatherDataList().clear();
    }

    /**
     * Widget ids passed here come back in the result intent; every test uses 9, so a result
     * carrying another id would fail the checks.
     */
    private FragmentActivity configure(int widgetId) {
        FragmentActivity activity = Robolectric.buildActivity(FreeAppWidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        // setup() runs the activity up to resumed; draining the looper then runs any posted
        // fragment transactions or dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Consent given and the paid state, as after a purchase: the city list shows. */
    private ListView cityList(String... names) {
        // Any value under the consent key counts as consent given, so the activity goes past the
        // consent screen.
        AppPrefs.saveString(context, "data_agreement_date", "1700000000");
        // The subscribed flag gives access, so the city list shows rather than the paywall.
        AppPrefs.setSubscribed(context, true);
        for (String name : names) {
            WeatherDataObject city = new WeatherDataObject();
            city.setCity(name);
            WeatherDataRepository.getInstance(context).getWeatherDataList().add(city);
        }
        return configure(9).findViewById(R.id.city_list);
    }

    @Test
    public void afterConsentWithoutAccessTheWidgetPaywallShows() {
        // Without the consent value or the subscribed flag, the consent screen is what the
        // activity first shows.
        FragmentActivity activity = configure(9);
        activity.findViewById(R.id.data_agreement_agree_button).performClick();
        // The fragment swap after the click is posted, so it is only in place after this drain.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WidgetSubscriptionFragment);
        // The result stays cancelled while the paywall shows, and an app widget host does not keep
        // a widget whose configuration ends cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void theAppOpenedMeanwhileLeavesTheWidgetsConsentOnItsWay() {
        FragmentActivity activity = configure(9);
        // An onboarding activity built in between must not change where this activity's agree
        // button leads.
        Robolectric.buildActivity(OnBoardActivity.class).setup();
        activity.findViewById(R.id.data_agreement_agree_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WidgetSubscriptionFragment);
    }

    @Test
    public void withAccessAChosenCityFinishesWithTheWidgetId() {
        ListView cities = cityList("Paris");
        Activity activity = (Activity) cities.getContext();

        // Row 0 is the current location, row 1 the first saved city.
        cities.performItemClick(null, 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // -1 is the fallback, so a result intent missing the id extra fails here instead of
        // matching.
        assertEquals(9, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The preferences keep the chosen city's name and the widget's id; FreeAppWidgetTest reads
        // the same keys.
        assertEquals("Paris", AppPrefs.getFreeWidgetCity(context));
        assertEquals(9, AppPrefs.getFreeWidgetId(context));
    }

    @Test
    public void theCurrentLocationWithoutAFixOffersARetryThatFinishesOnceGeocoded() throws Exception {
        // With both location permissions granted, tapping the current-location row skips the
        // rationale dialog.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ListView cities = cityList("Here");
        Activity activity = (Activity) cities.getContext();

        // No last-known fix is set yet, so the current location cannot be found and the retry
        // dialog is expected.
        cities.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());

        // The fix and the geocoder answer are set only now, so only the retry can find them.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.86);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address paris = new Address(Locale.US);
        paris.setLocality("Paris");
        shadowOf(Utilities.getGeocoder(context)).setFromLocation(Collections.singletonList(paris));
        retry.findViewById(R.id.btn_try_again).performClick();
        // Waits on the finishing flag by polling, instead of relying on one looper drain as the
        // earlier steps do.
        Wait.until("the configure screen done", activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The widget's city is stored as "current", while the geocoded name goes into repository
        // entry 0.
        assertEquals("current", AppPrefs.getFreeWidgetCity(context));
        assertEquals("Paris", WeatherDataRepository.getInstance(context).getWeatherData(0).getCity());
    }

    @Test
    public void afterTheRationaleOnlyForegroundLocationIsAskedFor() {
        // The GPS provider is enabled, but no permission is granted, so the row tap leads to the
        // rationale dialog.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ListView cities = cityList("Here");
        Activity activity = (Activity) cities.getContext();

        cities.performItemClick(null, 0, 0);
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Android 11 and later deny the whole request when background comes with foreground.
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The exact list and its order are checked: fine then coarse, and no background
        // permission.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
    }

    @Test
    public void aSecondWidgetIsRefusedWithADialog() {
        AppPrefs.saveString(context, "data_agreement_date", "1700000000");
        // A free widget id is already saved, so configuring id 9 is a second widget.
        AppPrefs.setFreeWidgetId(context, 5);
        Activity activity = configure(9);

        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The flag is set before any button is pressed; it lets the provider's onDeleted keep the
        // first widget's settings when this refused widget is removed.
        assertTrue(AppPrefs.isWidgetDeleteIgnored(context));
        dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertTrue(activity.isFinishing());
        // A cancelled result means the host drops the refused widget.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
