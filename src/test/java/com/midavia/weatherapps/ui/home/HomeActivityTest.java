/*
 * Drives HomeActivity, and OnBoardActivity for consent, under Robolectric with three saved cities,
 * Paris, London and Tokyo, put into WeatherDataRepository before each test. Helpers write
 * user_settings for a returning user, start the activity while collecting the timer threads it
 * starts, swipe the pager with synthetic touches, and read which activity was started next.
 * tearDown waits for those timers and destroys every started controller, so a screen's timers and
 * receivers can't act in a later test. Tests cover paging and captions, location permission and
 * fixes, sharing, radar, nav buttons, ads and purchases, the rate prompt, links, first-run
 * overlays, session counting and error toasts.
 */
package com.midavia.weatherapps.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.DDBUser;
import com.midavia.weatherapps.FullScreenFragment;
import com.midavia.weatherapps.RadarActivity;
import com.midavia.weatherapps.SettingsFragment;
import com.midavia.weatherapps.UserSettings;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.ui.main.MainActivity;
import com.midavia.weatherapps.ui.onboarding.OnBoardActivity;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.AppPrefs;
import app.weather.icons.WeatherDataRepository;
import melromex.MelroMexFragment;
import testsupport.Wait;

/** Start, consent and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Milliseconds in one day, used to date the first launch back.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application app;
    private SharedPreferences settings;
    private List<WeatherDataObject> cities;
    private ActivityController<HomeActivity> controller;
    /**
     * Every controller built by start, so tearDown can destroy each one.
     */
    private final List<ActivityController<HomeActivity>> started = new ArrayList<>();
    /**
     * Timer threads started while a home screen was being set up; tearDown waits for all of them.
     */
    private final Set<Thread> startTimers = new HashSet<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences("user_settings", 0);
        UserSettings.getInstance(app).release();
        cities = new ArrayList<>();
        cities.add(city("Paris", 48.86, 2.35));
        cities.add(city("London", 51.51, -0.13));
        cities.add(city("Tokyo", 35.68, 139.69));
        WeatherDataRepository.getInstance(app).setWeatherDataList(cities);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Clears a purchase outcome a test may have set, so the next test starts without it.
        Purchases.setTestOutcome(null);
        // Home's start timers (onResume's check for the page) finish here, not in a later test.
        // Home's receivers go with it, so later broadcasts reach only their own.
        Wait.untilDone("home's start timers", startTimers);
        for (ActivityController<HomeActivity> home : started) {
            home.destroy();
        }
    }

    private static WeatherDataObject city(String name, double lat, double lng) {
        WeatherDataObject city = new WeatherDataObject();
        city.setCity(name);
        city.setLat(lat);
        city.setLng(lng);
        city.setConditionIcon("clear");
        city.setCaptionTitle(name + " title");
        city.setCaption(name + " text");
        // Refreshed just now, so no city's weather is stale at the start.
        city.setLastRefeshed(String.valueOf(System.currentTimeMillis()));
        return city;
    }

    /** A user who agreed before, has seen the first run and the data hint, and said no to GPS. */
    private void returningUser() {
        // The agreement date is stored in seconds, 100 s in the past.
        settings.edit().putString("data_agreement_date", String.valueOf(System.currentTimeMillis() / 1000 - 100))
                .putBoolean("my_first_time", false).putBoolean("data_scrolled", true)
                .putString("gps_enabled", "NO").commit();
    }

    private HomeActivity start(Intent intent) {
        // setup runs create, start and resume; every thread started meanwhile is recorded for
        // tearDown.
        startTimers.addAll(Wait.timersStartedBy(() -> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup()));
        started.add(controller);
        idle();
        return controller.get();
    }

    private HomeActivity startReturning() {
        returningUser();
        return start(new Intent());
    }

    private static void idle() {
        // idle runs the tasks already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drawn from right to left across the view. */
    private static void swipe(View pager) {
        // The finger goes down at 90 % of the width, moves 8 % left ten times, 10 ms apart, and
        // lifts at 10 %, since 0.9 − 0.08 × 10 = 0.1.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, w = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.08f * i), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        idle();
    }

    private static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when the activity started nothing.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void backAfterConsentOpensHomeAndAgreeingGivesPushConsent() {
        // Back without consent starts nothing.
        OnBoardActivity screen = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        screen.onBackPressed();
        assertNull(startedClass(screen));
        // Consent given while the screen is open (as a flow's agree does), then back.
        screen = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        // Consent is written after the screen opened, so back reads it at press time.
        settings.edit().putString("data_agreement_date", "1700000000").commit();
        screen.onBackPressed();
        assertEquals(HomeActivity.class.getName(), startedClass(screen));

        // With consent removed again, the agree button is what gives it, and push consent is
        // logged under the OneSignal tag.
        settings.edit().remove("data_agreement_date").commit();
        Robolectric.buildActivity(OnBoardActivity.class).setup().get()
                .findViewById(R.id.data_agreement_agree_button).performClick();
        assertTrue(ShadowLog.getLogsForTag("OneSignal").stream().anyMatch(log -> log.msg.equals("user consent true")));
    }

    @Test
    public void onePagePerCityAndASwipeChangesThePageAndItsCaption() throws InterruptedException {
        // Tokyo, page 2, gets no caption title and an empty caption.
        cities.get(2).setCaptionTitle(null);
        cities.get(2).setCaption("");
        HomeActivity home = startReturning();
        assertEquals(3, home.pagerAdapter.getCount());
        Wait.until("Paris's caption title", () -> home.captionTitleView.getText().toString().equals("Paris title"));
        Wait.until("Paris's caption text", () -> home.captionTextView.getText().toString().equals("Paris text"));

        // The swipe goes to the content view, which the pager fills.
        swipe(home.findViewById(android.R.id.content));
        assertEquals(1, home.viewPager.getCurrentItem());
        Wait.until("London's caption title", () -> home.captionTitleView.getText().toString().equals("London title"));
        Wait.until("London's caption text", () -> home.captionTextView.getText().toString().equals("London text"));

        // A page without a caption hides the caption area.
        swipe(home.findViewById(android.R.id.content));
        assertEquals(2, home.viewPager.getCurrentItem());
        assertEquals(View.GONE, home.captionContainer.getVisibility());
    }

    @Test
    public void theFirstStartAsksForLocationAndTheAnswerIsTheGpsChoice() {
        // A new user with no GPS choice is asked for fine location with request code 101.
        HomeActivity home = start(new Intent());
        assertEquals(101, shadowOf(home).getLastRequestedPermission().requestCode);
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION};

        // A denial stores NO; a later grant stores YES.
        home.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("NO", settings.getString("gps_enabled", ""));
        home.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("YES", settings.getString("gps_enabled", ""));
    }

    private static Location at(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void aFixFetchesPageZeroWhenMovedOverFiveKmOrWhenItsWeatherIsOld() {
        returningUser();
        // The last position is Paris, the same as page 0.
        settings.edit().putString("gps_enabled", "YES").putString("last_lat", "48.86").putString("last_lng", "2.35").commit();
        HomeActivity home = start(new Intent());

        // About 1 km is under the 5 km threshold, so the last position stays put.
        home.locationCallback.onLocation(at(48.87, 2.35)); // about 1 km
        assertEquals(48.86, home.userSettings.getLastLat(), 1e-9);
        home.locationCallback.onLocation(at(48.91, 2.35)); // about 5.6 km
        assertEquals(48.91, home.userSettings.getLastLat(), 1e-9);

        // Making page 0 older than refreshInterval by one second makes it stale, so even a move of
        // about 0.1 km updates the last position.
        cities.get(0).setLastRefeshed(String.valueOf(System.currentTimeMillis() - home.userSettings.refreshInterval - 1000));
        home.locationCallback.onLocation(at(48.911, 2.35));
        assertEquals(48.911, home.userSettings.getLastLat(), 1e-9);
    }

    @Test
    public void shareSendsAScreenshotThroughAChooserAndTheScreenComesBack() throws Exception {
        // FileProvider keeps each authority's folders for the process; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        HomeActivity home = startReturning();
        // While the screenshot is taken the watermark shows and the nav buttons are hidden.
        home.findViewById(R.id.button_share).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.watermark_container).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.nav_buttons_container).getVisibility());

        // Running the looper 1.5 s forward lets the delayed capture finish and the chooser be
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The chooser's result puts the screen back, watermark hidden and nav buttons shown.
        home.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(View.GONE, home.findViewById(R.id.watermark_container).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav_buttons_container).getVisibility());
    }

    @Test
    public void theRadarOpensForThePageOnScreen() {
        HomeActivity home = startReturning();
        // The swipe moves to page 1, London, whose fragment's radar section is clicked.
        swipe(home.findViewById(android.R.id.content));
        ((Fragment) home.pagerAdapter.getFragmentAt(1)).requireView().findViewById(R.id.radar_section).performClick();

        Intent radar = shadowOf(home).getNextStartedActivity();
        assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
        // The radar gets the page's coordinates as float extras.
        assertEquals(51.51f, radar.getFloatExtra("lat", 0), 1e-4);
        assertEquals(-0.13f, radar.getFloatExtra("lng", 0), 1e-4);
    }

    // The other nav buttons: the Theme Store is tested in ThemeWallpaperTest, Share above.
    @Test
    public void theNavButtonsOpenSettingsLocationsAndMyThemes() {
        HomeActivity home = startReturning();
        // Settings opens in boarding_frame and hides the nav buttons; back removes it and brings
        // them back.
        home.findViewById(R.id.button_settings).performClick();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.boarding_frame) instanceof SettingsFragment);
        assertEquals(View.GONE, home.findViewById(R.id.nav_buttons_container).getVisibility());
        home.onBackPressed();
        idle();
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.boarding_frame));
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav_buttons_container).getVisibility());

        // Edit locations puts MelroMexFragment into the content wrapper.
        home.findViewById(R.id.button_edit_locations).performClick();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_wrapper_layout) instanceof MelroMexFragment);

        home.findViewById(R.id.button_mythemes).performClick();
        assertEquals(MainActivity.class.getName(), startedClass(home));
    }

    @Test
    public void unpaidStartLoadsTheBannerAndTheRemoveBannerBroadcastHidesIt() {
        // A start without a returning user, so nothing is bought or restored.
        HomeActivity home = start(new Intent());
        // The restore flag is set during start, and without ad removal the banner shows.
        assertTrue(AppPrefs.getBoolean(home, "is_revenue_restored", false));
        assertFalse(AppPrefs.isAdFree(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.banner_ad).getVisibility());

        // The flag is saved before the broadcast, and the receiver then hides both the banner and
        // the theme store button.
        AppPrefs.putBoolean(home, "is_ads_removed", true);
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("remove-banner-ad"));
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.banner_ad).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.button_theme_store).getVisibility());
    }

    @Test
    public void lostAdRemovalIsTakenBackWithANoticeAndItsShuffleTheme() {
        // The preferences claim removed ads with the shuffle theme, but the check at start takes
        // that back.
        settings.edit().putBoolean("is_revenue_restored", true).putBoolean("is_ads_removed", true)
                .putString(AppPrefs.KEY_THEME, "shuffle").commit();
        startReturning();
        assertFalse(AppPrefs.isAdFree(app));
        // The theme falls back to grumpy and a notice dialog is shown.
        assertEquals("grumpy", AppPrefs.getTheme(app));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUpgradeFromAnOldVersionKeepsItsAdFreeFlagWhenTheStoreCannotBeReached() throws Exception {
        // The installed version is 200 while the stored one is 128, with alFactor set from
        // hashWithSalt("false").
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 200;
        settings.edit().putInt("app_version_code", 128).putString("alFactor", HomeActivity.hashWithSalt("false")).commit();
        // The store call fails with a network error, yet the ad-free flag stays and the new
        // version code is saved.
        Purchases.setTestOutcome(new PurchasesError(PurchasesErrorCode.NetworkError, "offline"));
        startReturning();
        assertTrue(AppPrefs.isAdFree(app));
        assertEquals(200, settings.getInt("app_version_code", 0));
    }

    private void launchedBefore(int launches, long daysAgo) {
        // Seeds the rate prompt's launch count and the date of the first launch, daysAgo days
        // back.
        app.getSharedPreferences("apprate_prefs", 0).edit().putInt("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DAY).commit();
    }

    @Test
    public void theRatePromptComesOnTheFourthLaunchAfterSixDaysAndYesOpensTheStore() {
        // Three earlier launches seven days back: this start is the fourth, past six days, so the
        // prompt shows.
        launchedBefore(3, 7);
        HomeActivity home = startReturning();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());

        // Yes opens the store page for this package and sets dont_show_again.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        assertTrue(app.getSharedPreferences("apprate_prefs", 0).getBoolean("dont_show_again", false));
    }

    @Test
    public void theRatePromptWaitsForBothItsDaysAndItsLaunches() {
        // Seven days but only the third launch: no prompt.
        launchedBefore(2, 7);
        startReturning();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The fourth launch after only five days: still no prompt.
        launchedBefore(3, 5);
        start(new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theOptOutLinkRevokesConsentAndSaysSo() {
        returningUser();
        assertTrue(AppPrefs.hasDataConsent(app));
        // The opt-out link revokes consent at start and confirms it in a dialog.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("grumpycatweather://app/opt-out")));
        assertFalse(AppPrefs.hasDataConsent(app));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(app.getString(R.string.data_opt_confirm_title),
                ((TextView) confirm.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
    }

    @Test
    public void theOpenThemeLinkAppliesTheTheme() throws InterruptedException {
        returningUser();
        // The theme is applied off the main thread, so the test polls for it.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("grumpycatweather://app/openTheme?themeKey=grumpy-spring")));
        Wait.until("the theme applied", () -> AppPrefs.getTheme(app).equals("grumpy-spring"));
    }

    @Test
    public void aLinkWithoutAPathOpensHomeAsIs() {
        returningUser();
        // An opaque Uri such as this one has no path, so home opens as usual and consent is kept.
        HomeActivity home = start(new Intent(Intent.ACTION_VIEW, Uri.parse("grumpycatweather:opt-out")));
        assertFalse(home.isFinishing());
        assertTrue(AppPrefs.hasDataConsent(app));
    }

    @Test
    public void theFirstRunOverlayHoldsTheSwipesUntilItIsClosed() {
        // The first-run flag is left unset, so the full-screen overlay shows and holds the swipes.
        settings.edit().putString("gps_enabled", "NO").commit();
        HomeActivity home = start(new Intent());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fullscreenFragmentViewContainer) instanceof FullScreenFragment);
        swipe(home.findViewById(android.R.id.content));
        assertEquals(0, home.viewPager.getCurrentItem());

        // Closing the overlay shows the nav buttons and lets the pager swipe again.
        home.findViewById(R.id.first_run_close).performClick();
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav_buttons_container).getVisibility());
        swipe(home.findViewById(android.R.id.content));
        assertEquals(1, home.viewPager.getCurrentItem());
    }

    @Test
    public void theDataHintScrollsOnceWithNavigationHeld() {
        returningUser();
        // data_scrolled false makes the data hint scroll at start.
        settings.edit().putBoolean("data_scrolled", false).commit();
        HomeActivity home = start(new Intent());
        // At 4.5 s the hint is still scrolling and navigation is disabled; by 7.5 s it is enabled
        // again and the flag saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertFalse(home.findViewById(R.id.button_settings).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(home.findViewById(R.id.button_settings).isEnabled());
        assertTrue(settings.getBoolean("data_scrolled", false));
    }

    @Test
    public void aSessionEndIsCountedAndSavedWithTheUserRecords() throws InterruptedException {
        HomeActivity home = startReturning();
        assertTrue(AppPrefs.getBoolean(app, "is_remote_config_set", false));
        // Pausing and stopping ends a session, counted in both session_count and run_count.
        controller.pause().stop();
        assertEquals(1, settings.getInt("session_count", 0));
        assertEquals(1, settings.getInt("run_count", 0));
        String userId = home.getAppUserId();
        // The user record is saved off the main thread; the server document then holds one
        // session.
        Wait.until("the user record saved", () -> DDBUser.load(app) != null);
        assertEquals(1L, ((Number) FirebaseFirestore.getInstance().collection("users").document(userId)
                .get(Source.SERVER).getResult().getData().get("sessions")).longValue());

        controller.restart().resume();
        // With countNextSession false, the next stop adds nothing; the stop after it counts again.
        home.countNextSession = false;
        controller.pause().stop();
        assertEquals(1, settings.getInt("session_count", 0));
        controller.restart().resume().pause().stop();
        assertEquals(2, settings.getInt("session_count", 0));
    }

    @Test
    public void errorsShowAsOneToastOnlyWhileTheScreenIsVisible() {
        HomeActivity home = startReturning();
        // Error code 61 shows in the title as "Error 61", and the toast is kept in errorToast.
        home.showError(R.string.error_general_title, R.string.error_general, Toast.LENGTH_SHORT, 61, home);
        Toast toast = ShadowToast.getLatestToast();
        assertSame(home.errorToast, toast);
        assertEquals("Error 61", ((TextView) toast.getView().findViewWithTag("TITLE")).getText().toString());

        int shown = ShadowToast.shownToastCount();
        // While paused a new error shows no toast, but title -99 still sets the kept toast's title
        // to the add-city title.
        controller.pause();
        home.showError(-99, R.string.error_general, Toast.LENGTH_SHORT, 0, home);
        assertEquals(shown, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.error_weather_fetch_add_city_title),
                ((TextView) toast.getView().findViewWithTag("TITLE")).getText().toString());
    }
}
