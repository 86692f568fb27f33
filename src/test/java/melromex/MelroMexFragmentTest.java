/*
 * Robolectric tests of the locations editor opened over HomeActivity: the add limits for free and
 * subscribed users, drag reordering, deleting, adding by name and the GPS toggle. openWith
 * replaces the repository's cities and clears the current location, starts home, then adds the
 * editor on the back stack and drains the looper. Most tests read their result through
 * citiesAfterLeaving, which pops the editor so it saves, then lists the repository's cities in
 * order. Resetting LocalBroadcastManager before each test and destroying home after it keep each
 * test's broadcasts to its own home. Tests that fetch weather start StandInServer; closeHome stops
 * it and clears its property.
 */
package melromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.features.melromex.DynamicListView;
import com.midavia.weatherapps.ui.home.HomeActivity;
import com.midavia.weatherapps.ui.onboarding.subscription.SubscriptionFragment;
import com.midavia.weatherapps.utils.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import addlocation.AddLocationFragment;
import app.core.AppPrefs;
import app.weatherview.WeatherViewFragment;
import app.weather.icons.WeatherDataRepository;
import standin.StandInServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class MelroMexFragmentTest {

    /**
     * Kept so closeHome can drive the same home through pause, stop and destroy.
     */
    private ActivityController<HomeActivity> home;
    private HomeActivity activity;

    /** Home with these saved cities ("name" or "name@lat/lng"; GPS off), and the locations editor opened over it. */
    private void openWith(String... cities) throws InterruptedException {
        ArrayList<WeatherDataObject> saved = new ArrayList<>();
        for (String city : cities) {
            String[] parts = city.split("[@/]");
            WeatherDataObject location = new WeatherDataObject();
            location.setCity(parts[0]);
            if (parts.length == 3) {
                location.setLat(Double.parseDouble(parts[1]));
                location.setLng(Double.parseDouble(parts[2]));
            }
            saved.add(location);
        }
        WeatherDataRepository repository = WeatherDataRepository.getInstance(RuntimeEnvironment.getApplication());
        // The list is replaced, not appended to, so cities from earlier tests are gone.
        repository.setWeatherDataList(saved);
        repository.setCurrentLocationData(null);
        home = Wait.setUp(Robolectric.buildActivity(HomeActivity.class));
        activity = home.get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.content_wrapper_layout, new MelroMexFragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A new LocalBroadcastManager (a static singleton) for each test: homes that earlier tests left
     * open keep their receivers in the old one, so this test's broadcasts reach only its own home.
     */
    @Before
    public void freshBroadcasts() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Home's receivers and pages go, so the next test's broadcasts reach only its own. */
    @After
    public void closeHome() {
        home.pause().stop().destroy();
        StandInServer.stop();
        System.clearProperty("stub.server");
    }

    /**
     * ListView makes its rows during layout; a fixed 1000 by 2000 pass gives getChildAt real rows
     * with tops for touch coordinates.
     */
    private DynamicListView laidOutList() {
        DynamicListView list = activity.findViewById(R.id.locations_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** Home's weather pages the pager holds. */
    private int pages() {
        int pages = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WeatherViewFragment) pages++;
        }
        return pages;
    }

    /** Home's first weather page. */
    private WeatherViewFragment firstPage() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Pages are matched by fragmentIndex 0, not by their order in the manager; null if no
            // such page exists.
            if (fragment instanceof WeatherViewFragment && ((WeatherViewFragment) fragment).fragmentIndex == 0) {
                return (WeatherViewFragment) fragment;
            }
        }
        return null;
    }

    private Fragment shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_wrapper_layout);
    }

    /** Leaves the editor (back), which saves, and lists the saved cities in order. */
    private List<String> citiesAfterLeaving() {
        activity.getSupportFragmentManager().popBackStack();
        // The pop is posted, so the save has only run after this drain.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> cities = new ArrayList<>();
        for (WeatherDataObject location : WeatherDataRepository.getInstance(activity).getWeatherDataList()) {
            cities.add(location.getCity());
        }
        return cities;
    }

    @Test
    public void aFreeUserAtSixLocationsIsSentToThePaywall() throws InterruptedException {
        // Six cities and no subscribed flag: the add button opens the paywall instead of the add
        // screen.
        openWith("A", "B", "C", "D", "E", "F");
        activity.findViewById(R.id.locations_add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment() instanceof SubscriptionFragment);
    }

    @Test
    public void aSubscriberAtSixLocationsMayAddAnother() throws InterruptedException {
        openWith("A", "B", "C", "D", "E", "F");
        // Set after the editor is open, so the limit is checked when the button is tapped.
        AppPrefs.setSubscribed(activity, true);
        activity.findViewById(R.id.locations_add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownFragment() instanceof AddLocationFragment);
    }

    @Test
    public void aSubscriberAtTwelveLocationsIsToldTheLimit() throws InterruptedException {
        // Twelve cities: even a subscriber gets an alert, and the editor stays shown.
        openWith("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L");
        AppPrefs.setSubscribed(activity, true);
        activity.findViewById(R.id.locations_add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(shownFragment() instanceof MelroMexFragment);
    }

    @Test
    public void draggingTheFirstRowOntoTheThirdReordersTheCities() throws InterruptedException {
        openWith("A", "B", "C");
        DynamicListView list = laidOutList();
        // A long press on row 0 starts the drag.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // One pixel below the third row's top, so the pointer is inside that row.
        float y = list.getChildAt(2).getTop() + 1;
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
        // The up at the same point drops the dragged city there: A goes last and B and C move up.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals(Arrays.asList("B", "C", "A"), citiesAfterLeaving());
    }

    @Test
    public void deletingACityRemovesItsPageAndDeletingTheLastIsRefusedWithAnAlert() throws Exception {
        StandInServer.start();
        // Far enough apart that their highs, and so their captions, always differ.
        openWith("Paris@48.86/2.35", "Singapore@1.35/103.82");
        TextView caption = activity.findViewById(R.id.caption_text);
        // A page counts as ready only when its data has a source, its fetch is over and the shown
        // caption is its own.
        BooleanSupplier fetchedWithItsCaption = () -> {
            WeatherDataObject shown = WeatherDataRepository.getInstance(activity).getWeatherData(0);
            return shown.getDataSource() != null && !firstPage().fetchInProgress
                    && caption.getText().toString().equals(shown.getCaption());
        };
        Wait.until("Paris's weather and caption", fetchedWithItsCaption);
        // Deletes Paris, the first row, once its page has settled.
        laidOutList().getChildAt(0).findViewById(R.id.locations_row_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pages());
        // Deleting one of two cities raises no alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The page then shown gets its own weather, and its caption over it.
        Wait.until("Singapore's weather and caption", fetchedWithItsCaption);
        WeatherDataObject singapore = WeatherDataRepository.getInstance(activity).getWeatherData(0);
        assertEquals("Singapore", singapore.getCity());
        // The page's text is trimmed before it is compared with the model's temperature.
        assertEquals(singapore.getTemperature(AppPrefs.isMetric(activity) ? WeatherDataObject.Units.METRIC : WeatherDataObject.Units.US),
                ((TextView) firstPage().requireView().findViewById(R.id.temp_text)).getText().toString().trim());

        // Singapore is now the only city, so this delete is refused with an alert.
        laidOutList().getChildAt(0).findViewById(R.id.locations_row_delete).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Collections.singletonList("Singapore"), citiesAfterLeaving());
    }

    @Test
    public void aCityFoundByNameIsAdded() throws InterruptedException {
        openWith("A");
        Address paris = new Address(Locale.US);
        paris.setLocality("Paris");
        paris.setLatitude(48.86);
        paris.setLongitude(2.35);
        // The geocoder answers any query with Paris and its coordinates.
        shadowOf(Utilities.getGeocoder(activity)).setFromLocation(Collections.singletonList(paris));
        activity.findViewById(R.id.locations_add_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.add_location_query)).setText("Paris");
        activity.findViewById(R.id.add_location_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The found city is appended after the existing one.
        assertEquals(Arrays.asList("A", "Paris"), citiesAfterLeaving());
    }

    @Test
    public void turningGpsOnWithThePermissionDeniedOffersTheAppSettings() throws InterruptedException {
        // The provider is on, but the stored permission state says it was denied.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openWith("A");
        AppPrefs.setLocationPermissionState(activity, "NO");
        ToggleButton gps = activity.findViewById(R.id.locations_gps_toggle);
        gps.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The toggle falls back to off, and the settings popup opens instead.
        assertFalse(gps.isChecked());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.locations_settings_title),
                ((TextView) dialog.findViewById(R.id.locations_popup_title)).getText().toString());
        dialog.findViewById(R.id.locations_popup_action).performClick();
        // Its action opens the app details screen in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Opens the editor again over home, and counts its editable rows. */
    private int editableRowsWhenReopened() {
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.content_wrapper_layout, new MelroMexFragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter's count is taken as the editable rows; the current-location entry is not
        // among them.
        return ((DynamicListView) activity.findViewById(R.id.locations_list)).getAdapter().getCount();
    }

    @Test
    public void aPermissionGrantedInTheAppSettingsTurnsGpsOnForTheNextOpenToo() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openWith("A");
        // Granted on an earlier run (home no longer checks it on resume), since revoked.
        AppPrefs.putBoolean(activity, "isfirstrun", false);
        AppPrefs.setLocationPermissionState(activity, "NO");
        activity.findViewById(R.id.locations_gps_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Follows the popup to the settings; the grant below stands for the user's choice there.
        ShadowDialog.getLatestDialog().findViewById(R.id.locations_popup_action).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Pausing and resuming home is what returning from the settings does; the wait covers the
        // timers that resume starts.
        Wait.untilDone("home's resume", Wait.timersStartedBy(() -> home.pause().resume()));
        assertTrue(((ToggleButton) activity.findViewById(R.id.locations_gps_toggle)).isChecked());

        // The current location comes first, under the name "Loading", until it is geocoded.
        assertEquals(Arrays.asList("Loading", "A"), citiesAfterLeaving());
        // Of the two saved entries only A is editable.
        assertEquals(1, editableRowsWhenReopened());
    }

    @Test
    public void notNowWithoutALastLocationKeepsTheFirstCityOnTheNextOpen() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openWith("A", "B");
        // Granted, but no last-known location is set, so the popup offers a choice rather than a
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.findViewById(R.id.locations_gps_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Not now leaves the list as it was.
        ShadowDialog.getLatestDialog().findViewById(R.id.locations_popup_dismiss).performClick();

        assertEquals(Arrays.asList("A", "B"), citiesAfterLeaving());
        assertEquals(2, editableRowsWhenReopened());
        // Leaving the reopened editor saves the same two cities again.
        assertEquals(Arrays.asList("A", "B"), citiesAfterLeaving());
    }

    @Test
    public void turningGpsOnAddsTheCurrentLocationNamedByGeocoding() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.8);
        here.setLongitude(-89.6);
        // The fix must be in place before the toggle is tapped.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address springfield = new Address(Locale.US);
        springfield.setLocality("Springfield");
        shadowOf(Utilities.getGeocoder(app)).setFromLocation(Collections.singletonList(springfield));
        openWith("A");
        // Granted after home has started, so only the toggle tap sees the permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.findViewById(R.id.locations_gps_toggle).performClick();
        // The reverse geocoding answers from a background thread.
        Wait.until("the current location named", () -> WeatherDataRepository.getInstance(activity).getCurrentLocationData() != null);
        // The geocoded current location is listed before the saved city.
        assertEquals(Arrays.asList("Springfield", "A"), citiesAfterLeaving());
    }
}
