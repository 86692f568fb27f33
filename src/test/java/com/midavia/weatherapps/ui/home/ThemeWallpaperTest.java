/*
 * Robolectric tests that seed the weather repository with one London city, start HomeActivity, and
 * check which wallpaper file the page picks as the default locale, the night flag and the chosen
 * theme change. They also check that a free Theme Store item switches the theme and wallpaper
 * while a paid one opens the subscription fragment. A third test checks that a theme grid row
 * reused for another item keeps that item's icon request after a delayed retry of a failed load.
 * startWith must run first in every test because it sets the city, controller and activity that
 * the helpers and tearDown use.
 */
package com.midavia.weatherapps.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.CloudFileInfo;
import com.midavia.weatherapps.GlobalV;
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
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import app.core.AppPrefs;
import app.grid.ThemeGridImageAdapter;
import app.weather.icons.WeatherDataRepository;
import testsupport.Wait;

/** The page's themed wallpaper and the Theme Store, on the seeded themes data. */
@RunWith(RobolectricTestRunner.class)
public class ThemeWallpaperTest {

    /**
     * JUnit builds a new instance for each test, so this holds the locale in force before the test
     * changed it.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Set only by startWith; tearDown calls methods on it, so a test that skips startWith fails in
     * tearDown with a NullPointerException.
     */
    private org.robolectric.android.controller.ActivityController<HomeActivity> controller;
    private HomeActivity activity;
    private WeatherDataObject city;

    @After
    public void tearDown() {
        // The default locale is JVM-wide, so a test's UK or US setting would otherwise reach later
        // tests.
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
        // Setting the last refresh to the current time in milliseconds is what makes the city
        // count as fresh.
        city.setLastRefeshed(String.valueOf(System.currentTimeMillis()));
        // The repository is seeded before the activity is built so the page reads this one-city
        // list when it is created; the list is a mutable copy holding the same city object that
        // the tests later change.
        WeatherDataRepository.getInstance(RuntimeEnvironment.getApplication()).setWeatherDataList(new ArrayList<>(Collections.singletonList(city)));
        controller = Wait.setUp(Robolectric.buildActivity(HomeActivity.class));
        activity = controller.get();
    }

    /** The page's wallpaper file once it is the expected one. */
    private String wallpaper(String expected) throws InterruptedException {
        // The wallpaper can be set after the call that triggers it, so this polls the saved
        // setting instead of reading it once.
        Wait.until("the wallpaper " + expected, () -> expected.equals(activity.userSettings.getLastWallpaper()));
        return activity.userSettings.getLastWallpaper();
    }

    @Test
    public void thePageShowsItsThemesImageForConditionHeatAndTime() throws InterruptedException {
        // The locale is set before startWith because the first wallpaper choice happens while the
        // activity starts.
        Locale.setDefault(Locale.UK);
        startWith("30");
        // 30 °C is hot in Britain (above 29) but not in the US (above 33).
        assertEquals("grumpy-original/1_go_day_hot.png", wallpaper("grumpy-original/1_go_day_hot.png"));

        Locale.setDefault(Locale.US);
        // Re-running the wallpaper choice under the US locale makes 30 °C no longer hot, so the
        // clear image is expected.
        activity.updateWallpaper(false, 0, "test");
        assertEquals("grumpy-original/1_go_day_clear.png", wallpaper("grumpy-original/1_go_day_clear.png"));
        // The credit view is found by its tag inside the banner container, not by an id.
        TextView credit = activity.findViewById(R.id.banner_and_navigation_container).findViewWithTag("copyright_text");
        assertEquals("Photo: Grumpy Cat Weather", credit.getText().toString());

        // The repository holds this same object, so flipping it to night changes what the next
        // wallpaper choice sees.
        city.setNight(true);
        activity.updateWallpaper(false, 0, "test");
        assertEquals("grumpy-original/1_go_night_clear.png", wallpaper("grumpy-original/1_go_night_clear.png"));
    }

    /** Opens the Theme Store and chooses its item at that position. */
    private void choose(int position) {
        activity.findViewById(R.id.button_theme_store).performClick();
        // Idling runs the click's posted work so the store dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest alert dialog is the Theme Store, and its content view is the grid of themes.
        GridView grid = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        grid.performItemClick(null, position, 0);
        // A second idle lets the item click's work run before the caller checks the theme or
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFreeThemeChangesTheWallpaperAndAPaidOneLeadsToThePaywall() throws InterruptedException {
        Locale.setDefault(Locale.US);
        startWith("20");
        // Position 1 is the free grumpy-spring theme, so both the saved theme and the wallpaper
        // change.
        choose(1);
        assertEquals("grumpy-spring", AppPrefs.getTheme(activity));
        assertEquals("grumpy-spring/1_gs_day_clear.png", wallpaper("grumpy-spring/1_gs_day_clear.png"));

        // Position 0 is a paid theme: the paywall fragment fills the content area and the saved
        // theme stays grumpy-spring.
        choose(0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_wrapper_layout) instanceof SubscriptionFragment);
        assertEquals("grumpy-spring", AppPrefs.getTheme(activity));
    }

    private static Request iconLoad(ImageView icon) {
        // Glide keeps the view's current request as a tag under this id, so reading it shows which
        // load the view is bound to.
        return (Request) icon.getTag(R.id.glide_custom_view_target_tag);
    }

    @Test
    public void anIconsSecondTryIsNotShownInARowRecycledForAnotherTheme() throws Exception {
        startWith("20");
        StorageReference bucket = FirebaseStorage.getInstance("gs://test").getReferenceFromUrl("gs://test");
        ArrayList<CloudFileInfo> items = new ArrayList<>();
        // The "gone" item's icon is the one whose first load fails later in the test;
        // "grumpy-spring" is the item the row is rebound to.
        for (String name : new String[]{"gone", "grumpy-spring"}) {
            CloudFileInfo item = new CloudFileInfo();
            item.setName(name);
            item.setStorageRef(bucket.child("content/v1/" + name + "/icon.png"));
            items.add(item);
        }
        ThemeGridImageAdapter adapter = new ThemeGridImageAdapter(activity, items);
        View row = LayoutInflater.from(activity).inflate(R.layout.my_theme_grid_item, null);
        // Measuring and laying out the row gives the image view a non-zero size, which Glide needs
        // before it starts a request into a view.
        row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 300, 400);
        ImageView icon = row.findViewById(R.id.image_view);
        // Every network thread is held, so the failed icon's second try waits until the row shows
        // the next theme.
        ThreadPoolExecutor network = (ThreadPoolExecutor) ((GlobalV) activity.getApplication()).getNetworkExecutor();
        // Pool threads add themselves concurrently, so the set is guarded by its own lock.
        Set<Thread> threads = new HashSet<>();
        // One task is queued per maximum pool thread, and this latch reaches zero only when that
        // many tasks run at once.
        CountDownLatch held = new CountDownLatch(network.getMaximumPoolSize());
        CountDownLatch release = new CountDownLatch(1);
        for (int i = 0; i < network.getMaximumPoolSize(); i++) {
            network.execute(() -> {
                synchronized (threads) {
                    threads.add(Thread.currentThread());
                }
                held.countDown();
                try {
                    // Each task blocks its thread here until release opens, keeping any retry
                    // queued behind it.
                    release.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        Wait.until("every network thread held", () -> held.getCount() == 0);

        // Binding position 0 starts the icon load that is expected to fail.
        adapter.getView(0, row, null);
        Request failed = iconLoad(icon);
        // A request that is neither running nor complete has failed, so the retry is now pending
        // on the held pool.
        Wait.until("the first icon load failing", () -> !failed.isRunning() && !failed.isComplete());
        // Rebinding the same row to position 1 mimics a recycled grid row, and its new request is
        // kept for the final check.
        adapter.getView(1, row, null);
        Request next = iconLoad(icon);
        // Opening the latch frees every pool thread, so the queued retry and the new load can both
        // run.
        release.countDown();
        // The wait ends when no work is queued, each pool thread is idle in WAITING, and the row's
        // current load has finished.
        Wait.until("the second try done and the row's icon loaded", () -> network.getQueue().isEmpty()
                && threads.stream().allMatch(thread -> thread.getState() == Thread.State.WAITING) && iconLoad(icon).isComplete());

        // The row must still hold the request made for grumpy-spring, not one left behind by the
        // failed icon's retry.
        assertSame(next, iconLoad(icon));
    }
}
