/*
 * Robolectric tests of the widget provider, run under WidgetHostShadow so that partial updates
 * land in the placed widget's views. place creates a widget in the shadow host and saves its id as
 * the free widget's. cities fills the repository and names the widget's city. Tests either
 * broadcast to the provider through the application or call onReceive and onDeleted on one
 * provider instance, then read the host's view for the id. The default locale is set to Japan for
 * each test and restored afterwards, and the server and its system property are cleared after
 * every test.
 */
package com.midavia.weatherapps.widget.freewidgetconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.midavia.weatherapps.R;
import com.midavia.weatherapps.backend.weatherapi.WeatherAPIHelper;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;
import java.util.Locale;

import app.core.AppPrefs;
import app.weather.icons.WeatherDataRepository;
import standin.StandInServer;
import testsupport.Wait;

/** The placed widget: its refresh, its access rule, refresh outcomes, tap and deletion. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class FreeAppWidgetTest {

    /**
     * Captured when the test instance is constructed, before setUp changes the default, so
     * tearDown can put the original back.
     */
    private final Locale locale = Locale.getDefault();
    private Application context;
    private ShadowAppWidgetManager host;
    /**
     * JUnit creates a new test instance for each test, so each test gets its own provider.
     */
    private final FreeAppWidget widget = new FreeAppWidget();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        WeatherDataRepository.getInstance(context).getWeatherDataList().clear(); // no saved city yet
        // The shadow of the manager works as the widget host: it creates widgets and inflates
        // their views.
        host = shadowOf(AppWidgetManager.getInstance(context));
        // Japan is not a listed country: no free access.
        Locale.setDefault(Locale.JAPAN);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        WeatherDataRepository.getInstance(context).getWeatherDataList().clear();
        StandInServer.stop();
        // The property is cleared so no later test sees it.
        System.clearProperty("stub.server");
    }

    private int place() {
        // The shadow inflates mat_appwidget for the new widget and returns its id.
        int id = host.createWidget(FreeAppWidget.class, R.layout.mat_appwidget);
        // Saved as the free widget's id, as the configure screen does once a city is chosen.
        AppPrefs.setFreeWidgetId(context, id);
        return id;
    }

    /** Saved cities, as the app saves them; the widget shows the one named. */
    private WeatherDataObject cities(String widgetCity, String... names) {
        // Every city added gets the same coordinates.
        List<WeatherDataObject> list = WeatherDataRepository.getInstance(context).getWeatherDataList();
        for (String name : names) {
            WeatherDataObject city = new WeatherDataObject();
            city.setCity(name);
            city.setLat(48.86);
            city.setLng(2.35);
            list.add(city);
        }
        // The widget's city is stored by name, which need not be among the names added.
        AppPrefs.saveFreeWidgetCity(context, widgetCity);
        // Returns the last city added; with no names this is get(-1) and throws.
        return list.get(names.length - 1);
    }

    @Test
    public void theRefreshButtonShowsTheCitysWeatherAndImage() throws Exception {
        // The server runs for this test only; tearDown stops it.
        StandInServer.start();
        AppPrefs.setSubscribed(context, true);
        cities("Paris", "Paris");
        int id = place();

        // The action goes to the provider's component, as the widget's retry view sends it.
        context.sendBroadcast(new Intent(context, FreeAppWidget.class).setAction("IS_RETRY_VIEW_CLICKED"));
        // A bitmap in the background is taken as the sign that the refresh has reached the
        // widget's views.
        Wait.until("the widget's image", () -> ((ImageView) host.getViewFor(id).findViewById(R.id.background)).getDrawable() instanceof BitmapDrawable);

        View view = host.getViewFor(id);
        WeatherDataObject paris = WeatherDataRepository.getInstance(context).getWeatherData(0);
        assertTrue(((ImageView) view.findViewById(R.id.background)).getDrawable() instanceof BitmapDrawable);
        // The temperature text carries one leading space, and its units follow the metric
        // preference.
        assertEquals(" " + paris.getTemperature(AppPrefs.isMetric(context) ? WeatherDataObject.Units.METRIC : WeatherDataObject.Units.US), ((TextView) view.findViewById(R.id.tvTemp)).getText().toString());
        int icon = WeatherAPIHelper.getWeatherIconRes(paris.getConditionCode(), WeatherAPIHelper.IconSize.SMALL, paris.isNight(), context);
        // The icon is compared by the resource id the shadow drawable was created from.
        assertEquals(icon, shadowOf(((ImageView) view.findViewById(R.id.ivweather)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void withoutAccessOrPaidStateARefreshShowsTheExpiredOverlay() {
        // Neither subscribed nor in a listed country, so even a success broadcast shows the
        // expired overlay.
        View view = host.getViewFor(place());
        // Called directly on the provider, with no errorType extra.
        widget.onReceive(context, new Intent("WIDGET_REFRESH_SUCCESS"));

        assertEquals(View.VISIBLE, view.findViewById(R.id.sub_expired_view).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.content_layout).getVisibility());
    }

    @Test
    public void withThePaidStateARefreshErrorShowsItsMessageAndRetry() {
        AppPrefs.setSubscribed(context, true);
        View view = host.getViewFor(place());
        // The REINSTALL error type shows the reset message in the date field and the retry view,
        // and not the overlay.
        widget.onReceive(context, new Intent("WIDGET_REFRESH_ERROR").putExtra("errorType", "REINSTALL"));

        assertEquals(View.GONE, view.findViewById(R.id.sub_expired_view).getVisibility());
        assertEquals(context.getString(R.string.widget_service_reset), ((TextView) view.findViewById(R.id.tvdate)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.retry_view).getVisibility());
    }

    @Test
    public void aTapOpensHomeOnTheWidgetsCityPage() {
        // London is saved twice; the tap must open home on pager page 1.
        cities("London", "Paris", "London");
        widget.onReceive(context, new Intent("IS_FREE_WIDGET_CLICKED"));

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, started).setup();
        assertEquals(1, ((ViewPager) home.get().findViewById(R.id.weather_view_pager)).getCurrentItem());
        // Destroying home removes its receivers and pages before the next test.
        home.pause().stop().destroy();
    }

    @Test
    public void deletingClearsTheConfigExceptForARefusedSecondWidget() {
        AppPrefs.saveFreeWidgetCity(context, "Paris");
        AppPrefs.setFreeWidgetId(context, 7);
        AppPrefs.setWidgetDeleteIgnored(context, true);

        // Deleting id 8, not the saved 7, with the flag set leaves the settings alone and only
        // clears the flag.
        widget.onDeleted(context, new int[]{8});
        assertEquals(7, AppPrefs.getFreeWidgetId(context));
        assertEquals("Paris", AppPrefs.getFreeWidgetCity(context));
        assertFalse(AppPrefs.isWidgetDeleteIgnored(context));

        // The flag is now false, so deleting the saved widget resets its id to -1 and its city to
        // an empty string.
        widget.onDeleted(context, new int[]{7});
        assertEquals(-1, AppPrefs.getFreeWidgetId(context));
        assertEquals("", AppPrefs.getFreeWidgetCity(context));
    }
}
