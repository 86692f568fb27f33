/*
 * Runs HomeActivity against StandInServer with cities seeded into WeatherDataRepository and checks
 * what its WeatherViewFragment pages show and do: each city's fetched conditions, the details and
 * day toggles, refresh and its failure, cancelling a fetch, the alerts banner, the radar frame, ad
 * slots and fetching at a coordinate. setUp starts the server and writes the preferences of a
 * returning user; start() replaces the saved cities, builds the activity and waits for page 0's
 * first fetch, and page() finds a later page once shown. Tests must call start() before using home
 * or a page; tearDown destroys the activity before stopping the server.
 */
package app.weatherview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.midavia.weatherapps.R;
import com.midavia.weatherapps.SettingsFragment;
import com.midavia.weatherapps.UserSettings;
import com.midavia.weatherapps.WeatherAlertActivity;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.db.models.WeatherDataObject.Units;
import com.midavia.weatherapps.db.models.WeatherDataObjectDay;
import com.midavia.weatherapps.db.models.WeatherDataObjectHour;
import com.midavia.weatherapps.ui.home.HomeActivity;
import com.midavia.weatherapps.ui.onboarding.subscription.SubscriptionFragment;
import com.midavia.weatherapps.utils.Utilities;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.revenuecat.purchases.Purchases;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import app.alerts.WeatherAlert;
import app.core.AppPrefs;
import app.core.RequestQueueManager;
import app.weather.icons.WeatherDataRepository;
import standin.StandInServer;
import testsupport.Wait;

/** The weather page as HomeActivity hosts it, on the stand-in weather server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherViewFragmentTest {

    /**
     * The Robolectric application, whose shared preferences the activity reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null whenever no activity is running; stop() and start() rely on that.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    /**
     * Taken from AppPrefs at each start, so expected values are formatted in the same units the
     * page shows.
     */
    private Units units;

    /**
     * The server is up before any activity exists, and the preferences are written with commit so
     * they are on disk before start() builds HomeActivity.
     */
    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        UserSettings.getInstance(app).release();
        // A returning user who said no to GPS, with WeatherKit first.
        app.getSharedPreferences("user_settings", Context.MODE_PRIVATE).edit().clear()
                .putString("data_agreement_date", String.valueOf(System.currentTimeMillis() / 1000 - 100))
                .putBoolean("my_first_time", false).putBoolean("data_scrolled", true)
                .putString("gps_enabled", "NO").commit();
    }

    /**
     * Clears the billing test outcome set by the ad-free test and the server property, so the next
     * test starts from neither.
     */
    @After
    public void tearDown() {
        stop();
        Purchases.setTestOutcome(null);
        StandInServer.stop();
        System.clearProperty("stub.server");
    }

    /**
     * Runs pause, stop and destroy in lifecycle order, then forgets the controller, so a second
     * call or a call with nothing running does nothing.
     */
    private void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Home with these cities ("name@lat/lng") saved, as never fetched; returns page 0 once shown. */
    private WeatherViewFragment start(String... cities) throws InterruptedException {
        List<WeatherDataObject> list = new ArrayList<>();
        for (String city : cities) {
            String[] parts = city.split("[@/]");
            WeatherDataObject location = new WeatherDataObject();
            location.setId(UUID.randomUUID().toString());
            location.setCity(parts[0]);
            location.setLat(Double.parseDouble(parts[1]));
            location.setLng(Double.parseDouble(parts[2]));
            list.add(location);
        }
        // Ends any earlier activity, so a test can call start() twice, as the ad-free test does.
        stop();
        // The list is set before the activity is built, so the pages are made from these cities.
        WeatherDataRepository.getInstance(app).setWeatherDataList(list);
        // Nothing left that reloads the page: home's timers (its check for the page), its fetch and
        // the wallpaper's redraw.
        controller = Wait.setUp(Robolectric.buildActivity(HomeActivity.class));
        home = controller.get();
        // The same preference read as the page, so units follow whatever AppPrefs holds at this
        // point.
        units = AppPrefs.isMetric(app) ? Units.METRIC : Units.US;
        WeatherViewFragment page = page(0);
        // Waits for all three conditions, since fetchInProgress alone clears before the spinner
        // hides.
        Wait.until("page 0 fetched and loaded, the wallpaper drawn",
                () -> !page.fetchInProgress && page.lastFetchSucceeded && page.fetchSpinner.getVisibility() == View.GONE);
        return page;
    }

    private WeatherViewFragment page(int index) throws InterruptedException {
        // A one-item array because the lambda cannot assign a local variable.
        WeatherViewFragment[] found = new WeatherViewFragment[1];
        Wait.until("page " + index + " shown", () -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                // Only a fragment with a view counts, so a page that exists but has not drawn yet
                // is not returned; if several match, the last one in the manager's list wins.
                if (fragment instanceof WeatherViewFragment && ((WeatherViewFragment) fragment).fragmentIndex == index
                        && fragment.getView() != null) {
                    found[0] = (WeatherViewFragment) fragment;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(TextView view) {
        // Trims because the layouts may pad the text with spaces or line breaks.
        return view.getText().toString().trim();
    }

    private static void tap(WeatherViewFragment page, int id) {
        page.requireView().findViewById(id).performClick();
        // Idles the main looper so work the click posts has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachCityPageShowsItsOwnFetchedWeather() throws Exception {
        WeatherViewFragment paris = start("Paris@48.86/2.35", "London@51.51/-0.13");
        // Read after the fetch, so it holds the values the server returned for Paris.
        WeatherDataObject data = WeatherDataRepository.getInstance(app).getWeatherData(0);
        // The current conditions, in the stored units.
        assertEquals("Paris", text(paris.cityText));
        assertEquals(data.getTemperature(units), text(paris.tempText));
        assertEquals(data.getCurrentCondition(), text(paris.conditionText));
        // Sun, moon and the refreshed line naming the source.
        assertTrue(text(paris.sunriseText).matches("Sunrise \\d+:\\d\\d [AP]M"));
        assertEquals(data.getMoonPhase(), text(paris.moonPhaseText));
        // Accepts "1 second" and "12 seconds", followed by the data source the repository stores.
        assertTrue(text(paris.dataSourceText).matches("Updated \\d+ seconds? ago · " + data.getDataSource()));

        // The second city is fetched when its page is shown, at its own place.
        home.viewPager.setCurrentItem(1);
        // Selecting page 1 is what starts London's fetch.
        WeatherViewFragment london = page(1);
        Wait.until("London fetched", () -> london.lastFetchSucceeded);
        WeatherDataObject londonData = WeatherDataRepository.getInstance(app).getWeatherData(1);
        assertEquals("London", text(london.cityText));
        assertEquals(londonData.getTemperature(units), text(london.tempText));
        // Different coordinates must give different sunrise times, which shows London was fetched
        // at its own place.
        assertNotEquals(data.getSunrise(), londonData.getSunrise());
    }

    @Test
    public void detailsToggleDaySelectionAndHourlyRows() throws Exception {
        WeatherViewFragment page = start("Tokyo@35.68/139.69");
        WeatherDataObject data = WeatherDataRepository.getInstance(app).getWeatherData(0);

        // The details panel's second set, and back.
        tap(page, R.id.details_toggle_layout);
        // After one toggle the wind row shows wind chill and the humidity row shows wind gust.
        assertEquals("Wind chill", text(page.windLabel));
        assertEquals(data.getWindChill(units), text(page.windValue));
        assertEquals("Wind gust", text(page.humidityLabel));
        assertEquals(data.getWindGust(units), text(page.humidityValue));
        tap(page, R.id.details_toggle_layout);
        assertEquals("Wind", text(page.windLabel));

        // A later day's details, and the hours from 6:00 that day in the city's zone.
        WeatherDataObjectDay day = data.getDaysArray().get(2);
        // Selects the day at index 2 of the days array.
        tap(page, R.id.day2_layout);
        assertEquals("Forecast for " + day.getFullDay(), text(page.selectedDayLabel));
        assertEquals(day.getTextForecast(units), text(page.forecastText));
        // The first hourly item, formatted in the city's zone, should read like "Wed 6": that
        // day's weekday and hour 6.
        SimpleDateFormat weekdayHour = new SimpleDateFormat("EEE H", Locale.ENGLISH);
        weekdayHour.setTimeZone(TimeZone.getTimeZone(data.getTimeZone()));
        WeatherDataObjectHour first = (WeatherDataObjectHour) page.hoursList.getAdapter().getItem(0);
        assertEquals(day.getDay() + " 6", weekdayHour.format(first.getTimestampInMilli()));

        // 12 hourly rows, 23 after "more", 12 again.
        int row = (int) (page.getResources().getDisplayMetrics().densityDpi / 160f * 29f);
        // One row is 29 dp in pixels, densityDpi / 160 × 29 truncated; at 420 dpi that is 76 px,
        // so 12 rows give 912 and 23 rows 1748.
        assertEquals(12 * row, page.hoursList.getLayoutParams().height);
        tap(page, R.id.show_more_hours_layout);
        assertEquals(23 * row, page.hoursList.getLayoutParams().height);
        tap(page, R.id.show_more_hours_layout);
        assertEquals(12 * row, page.hoursList.getLayoutParams().height);
    }

    @Test
    public void refreshFetchesOnceReloadsAndWithTheServerDownShowsTheError() throws Exception {
        WeatherViewFragment page = start("Paris@48.86/2.35");
        // Counts "update-wallpaper" broadcasts to tell how many fetches completed.
        List<String> wallpaperUpdates = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                wallpaperUpdates.add(intent.getAction());
            }
        }, new IntentFilter("update-wallpaper"));

        // A stale page is fetched again; a second request meanwhile starts nothing.
        WeatherDataObject data = WeatherDataRepository.getInstance(app).getWeatherData(0);
        // Last refreshed an hour ago, in milliseconds as a string, makes the page stale enough to
        // fetch.
        data.setLastRefeshed(Long.toString(System.currentTimeMillis() - 3_600_000L));
        page.tryWeatherFetch("test");
        // The second call comes while the first is in flight and must not start another fetch.
        page.tryWeatherFetch("test");
        assertEquals(View.VISIBLE, page.fetchSpinner.getVisibility());
        Wait.until("the refresh done", () -> !page.fetchInProgress && page.fetchSpinner.getVisibility() == View.GONE);
        // Exactly one wallpaper update shows the two calls produced one fetch.
        assertEquals(1, wallpaperUpdates.size());
        assertEquals(View.GONE, page.fetchSpinner.getVisibility());
        assertTrue(text(page.dataSourceText).startsWith("Updated"));
        // No "hour" in the text shows the refresh time moved on from an hour ago.
        assertFalse(text(page.dataSourceText).contains("hour"));

        // The server is gone: the host shows the refresh error.
        StandInServer.stop();
        // A refresh time of 0 makes the page stale again now that the server is down.
        WeatherDataRepository.getInstance(app).getWeatherData(0).setLastRefeshed("0");
        page.tryWeatherFetch("test");
        Wait.until("the refresh failed", () -> page.lastFetchFailed);
        assertEquals(View.GONE, page.fetchSpinner.getVisibility());
        // The error toast uses a custom view whose title TextView carries the tag "TITLE".
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("Could not get the weather", ((TextView) toast.findViewWithTag("TITLE")).getText().toString());
    }

    @Test
    public void resettingAFetchCancelsTheLocationsRequests() throws Exception {
        WeatherViewFragment page = start("Paris@48.86/2.35");
        WeatherDataObject data = WeatherDataRepository.getInstance(app).getWeatherData(0);
        // Port 0 picks a free port; nothing on it answers, so the request stays pending until the
        // socket closes after the test.
        try (ServerSocket silent = new ServerSocket(0)) {
            // A time zone request that never gets an answer, tagged by the location as the helper tags it.
            Request<String> pending = new StringRequest("http://127.0.0.1:" + silent.getLocalPort() + "/", r -> { }, e -> { });
            // With Locale.US, 48.86 and 2.35 give the tag "48.860000,2.350000", matching the
            // location's own tag.
            RequestQueueManager.getInstance().addToRequestQueue(pending,
                    String.format(Locale.US, "%f,%f", data.getLat(), data.getLng()), app);
            // Marks a fetch as running so the reset has something to clear.
            page.fetchInProgress = true;
            // sendBroadcastSync delivers on this thread before returning, so the effects can be
            // asserted straight after.
            LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("reset_fetch_in_progress"));
            assertTrue(pending.isCanceled());
            assertFalse(page.fetchInProgress);
        }
    }

    @Test
    public void alertsBannerShowsTheTitleOrCountAndOpensTheListOrThePage() throws Exception {
        WeatherViewFragment page = start("Paris@48.86/2.35");
        WeatherDataObject data = WeatherDataRepository.getInstance(app).getWeatherData(0);
        // The fourth argument is the page a tap opens.
        WeatherAlert flood = new WeatherAlert("Flood Watch", "", 0, 0, "http://alerts.example/1.html");
        data.setHasAlerts(true);
        data.setWeatherAlertsList(new ArrayList<>(Collections.singletonList(flood)));
        // updateViews rebinds the banner from the changed data.
        page.updateViews();
        TextView banner = page.requireView().findViewById(R.id.alert_text);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Flood Watch", text(banner));

        // With WeatherKit, a tap opens the alert's page.
        ((View) banner.getParent()).performClick();
        // Opening the alert's page starts an ACTION_VIEW intent with its URL.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://alerts.example/1.html", opened.getDataString());

        data.setWeatherAlertsList(new ArrayList<>(Arrays.asList(flood, new WeatherAlert("Wind Advisory", "", 0, 0, ""))));
        page.updateViews();
        // With two alerts the banner shows the count, not a title.
        assertEquals("2 weather alerts", text(banner));
        // With Foreca, the in-app list of the alerts.
        app.getSharedPreferences("user_settings", Context.MODE_PRIVATE).edit().putString("weather_provider", "FORECA").commit();
        ((View) banner.getParent()).performClick();
        // The provider preference is written just before the tap, so the click handler reads it at
        // tap time.
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals(WeatherAlertActivity.class.getName(), opened.getComponent().getClassName());
        // Both alerts are passed as a serializable list extra.
        assertEquals(2, ((List<?>) opened.getSerializableExtra("alerts")).size());

        data.setHasAlerts(false);
        page.updateViews();
        // The banner becomes invisible rather than gone.
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void scrollingToTheRadarLoadsItsNewestFrame() throws Exception {
        WeatherViewFragment page = start("Paris@48.86/2.35");
        // Scrolled past the radar section, the map gets the newest frame as a raster layer.
        page.onScrollChanged(page.mainScrollView, 0, (int) page.radarSection.getY() + 1, 0, 0);
        // The frame loads asynchronously, so the test waits for radarLoaded.
        Wait.until("the radar frame loaded", () -> page.radarLoaded);
        List<Layer> layers = new ArrayList<>();
        // Collects the style's layers in the getStyle callback.
        page.mapboxMap.getStyle(style -> layers.addAll(style.getLayers()));
        assertEquals(1, layers.size());
        // The layer id starts with the radar URL of the server's base address.
        assertTrue(layers.get(0).getId().startsWith(StandInServer.baseUrl() + "/v2/radar/"));
        assertEquals(View.GONE, page.radarFailedLayout.getVisibility());
    }

    @Test
    public void freeUsersGetTheUpsellAndSettingsOpenAdFreeUsersNoAdSlots() throws Exception {
        WeatherViewFragment page = start("Paris@48.86/2.35");
        // The placeholder in the ad slot opens the paywall over the pages.
        page.nativeAdLayoutA.findViewWithTag("baked_ad").performClick();
        // Idles so the paywall transaction commits before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The paywall replaces the content wrapper above the pages.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_wrapper_layout) instanceof SubscriptionFragment);
        // The page's settings row.
        tap(page, R.id.settings_layout);
        // Settings open in the boarding frame, a different container from the paywall.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.boarding_frame) instanceof SettingsFragment);

        // A user who bought ad removal, as the billing service confirms at start.
        Purchases.setTestOutcome(null, "remove_ads");
        // Sets the ad-free flag directly as well as the billing outcome before the second start.
        AppPrefs.putBoolean(app, AppPrefs.KEY_AD_FREE, true);
        WeatherViewFragment adFree = start("Paris@48.86/2.35");
        // For ad-free users the ad slot views are absent from the page, not just hidden.
        assertEquals(null, adFree.requireView().findViewById(R.id.native_ad_layout_left));
        assertEquals(null, adFree.requireView().findViewById(R.id.native_ad_layout_right));
    }

    @Test
    public void fetchWeatherAtNamesTheCityFoundThereAndFetchesItsWeather() throws Exception {
        WeatherViewFragment page = start("Paris@48.86/2.35");
        Address address = new Address(Locale.US);
        address.setLocality("Lyon");
        // The shadowed geocoder answers any lookup with Lyon.
        shadowOf(Utilities.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
        // Cleared first, so the wait below sees the new fetch and not the earlier one.
        page.lastFetchSucceeded = false;
        page.fetchWeatherAt(45.76, 4.84);
        Wait.until("Lyon fetched", () -> page.lastFetchSucceeded);
        WeatherDataObject data = WeatherDataRepository.getInstance(app).getWeatherData(0);
        assertEquals("Lyon", text(page.cityText));
        // The fetch stores the new coordinates in the city's repository entry, checked to within
        // 0.001.
        assertEquals(45.76, data.getLat(), 0.001);
        assertEquals(4.84, data.getLng(), 0.001);
    }
}
