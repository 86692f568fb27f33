package com.midavia.weatherapps.ui.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.core.AppPrefs;
import app.rating.prompt.AppRater;
import app.weather.icons.WeatherDataRepository;
import app.weatherview.WeatherViewFragment;
import base.BaseActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.AddTrace;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.AppLovinAdapterConfiguration;
import com.mopub.mobileads.InMobiAdapterConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.onesignal.OneSignal;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;
import com.taboola.android.PublisherInfo;
import com.taboola.android.Taboola;
import app.core.CrashReporter;
import com.midavia.weatherapps.utils.FileUtils;
import com.midavia.grumpycatweather.R;
import com.midavia.weatherapps.BackgroundFragment;
import com.midavia.weatherapps.CustomViewPager;
import com.midavia.weatherapps.DDBUser;
import com.midavia.weatherapps.FullScreenFragment;
import com.midavia.weatherapps.GPSTracker;
import com.midavia.weatherapps.RadarActivity;
import com.midavia.weatherapps.SettingsFragment;
import com.midavia.weatherapps.StyledTextView;
import com.midavia.weatherapps.ThemeConfigStore;
import com.midavia.weatherapps.UserSettings;
import com.midavia.weatherapps.WeatherAlertActivity;
import com.midavia.weatherapps.db.firebase.FIRBUser;
import com.midavia.weatherapps.backend.weatherapi.ProviderFormat;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.services.SyncUserDataService;
import com.midavia.weatherapps.utils.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the interstitial listener so the interstitial made in openRadar or initAds reports
 * back here; only the loaded callback acts, and the rest are empty.
 */
public class HomeActivity extends BaseActivity implements MoPubInterstitial.InterstitialAdListener {

    //This flag will tell the fragments this is the first launch
    public static boolean isFirstLaunch;
    /**
     * Static and "" until an AdvertisingIdFetcher thread sets it, so saveUserData and other
     * readers may still see "" early in a launch.
     */
    public static String advertisingId = "";
    /**
     * Reset to "none" in every onStart.
     */
    public static String openedFrom;
    /** The radar overlay RadarActivity loaded last. */
    public static String lastRadarUrl;
    /** The page the activity opened on: only that page fetches while the pager sets up. */
    public static int initialIndex;
    /**
     * Set in onCreate when the launch intent came from the free widget and cleared in onDestroy;
     * while true, WallpaperLoader forces the widget's condition and image onto the page at
     * widgetPageIndex.
     */
    static boolean openedFromFreeWidget;
    /**
     * Page index chosen by openWidgetCity: 0 for "current", otherwise the first page whose city
     * matches the widget's city.
     */
    static int widgetPageIndex;
    /**
     * Bound to the button_edit_locations view in onCreate and enabled or disabled with the other
     * navigation buttons.
     */
    private ImageButton melroMexButton;
    private MoPubView bannerAdView;
    private LinearLayout watermarkContainer;
    /**
     * Display height in pixels from onCreate; scrollToDataSection scrolls a page down by a quarter
     * of it, e.g. 1920 gives 480.
     */
    private int screenHeight;
    /**
     * Read once in onCreate; onResume adds 1000 ms to the first scroll delay on low and medium
     * density screens.
     */
    private int densityDpi;
    /**
     * One toast reused by every showError call: it is built on the first call, later calls rewrite
     * its views found by the tags "TITLE" and "TEXT", and onDestroy cancels it.
     */
    public Toast errorToast;
    /**
     * Cache for getAppUserId; stays null until the first successful read, so a failed read is
     * retried next call.
     */
    private String userId;
    /**
     * Loaded from "session_count" in onCreate, raised by one in each counted onStop, persisted by
     * saveSettings and sent by saveUserData; onResume logs milestones at 10, 20, 50 and 100.
     */
    public int sessionCount;
    /**
     * Counts sessions only while a free widget is installed, as checked in onStop.
     */
    public int freeWidgetSessionCount;
    /**
     * Counts sessions only while a premium widget is installed, as checked in onStop.
     */
    public int premiumWidgetSessionCount;
    /**
     * The "user_settings" preferences: opened in onCreate and reopened by saveSettings if still
     * null.
     */
    SharedPreferences userSettingsPrefs;
    /**
     * Written only by scrollToDataSection, which re-reads it from the adapter on each call.
     */
    private WeatherViewFragment currentFragment;
    /**
     * At most one loader is kept: updateWallpaper cancels a pending or running one before starting
     * the next, so a late result for an older request is never applied.
     */
    private WallpaperLoader wallpaperLoader;
    /**
     * Cleared, and its request counter reset to 0, in onStop; the combined size of both lists sets
     * how many loaders NativeAdLoader builds.
     */
    public List<NativeAd> nativeAdsA;
    public List<NativeAd> nativeAdsB;
    /**
     * Built once by buildNativeAdRequestParameters when NativeAdLoader first runs, then reused by
     * every later request, so a GPS fix that arrives later is not added.
     */
    RequestParameters nativeAdRequestParameters;
    AppCompatTextView captionTitleView;
    AppCompatTextView captionTextView;
    RelativeLayout captionContainer;
    Animation captionTitleAnimation;
    Animation captionTextAnimation;
    /**
     * Both caption timers are cancelled by showCaption before a new caption is shown, so a
     * previous caption's delayed step cannot land on the new text.
     */
    Timer captionTitleTimer;
    Timer captionTextTimer;
    public FirebaseAnalytics firebaseAnalytics;
    public AppEventsLogger facebookLogger;
    /**
     * Created lazily by getDynamoDBMapper and then reused.
     */
    public DynamoDBMapper dynamoDBMapper;
    /**
     * True only when the rating dialog's positive button was pressed; sent with the rating date
     * once by saveUserData.
     */
    private boolean rateValue;
    /**
     * Created by the initAds SDK callback or by openRadar if still null, and destroyed in
     * onDestroy.
     */
    private MoPubInterstitial interstitialAd;
    /**
     * Persisted as "rate_sent"; once true, saveUserData no longer sends the rating.
     */
    private boolean rateSent;
    /**
     * Sent as a string by saveUserData when not null.
     */
    public JSONObject pushTags;
    /**
     * Sent by saveUserData when not null.
     */
    public String pushToken;
    private FirebaseAuth firebaseAuth;
    /**
     * Sent by saveUserData only when non-null and non-empty.
     */
    public String oneSignalUserId;
    /**
     * Built in onCreate; receives GPSTracker results for the first page, whose location is the
     * device's.
     */
    GPSTracker.GpsListener locationCallback;
    /**
     * Started by loadBannerAd and stopped once by the first onBannerLoaded, which then nulls it.
     */
    Trace bannerRenderTrace;
    /**
     * Started each time tryWeatherFetch or the permission result begins a GPS lookup, and stopped
     * and nulled by onLocation or onTimeout.
     */
    Trace gpsReturnTrace;
    UserSettings userSettings;
    public CustomViewPager viewPager;
    public PagerAdapter pagerAdapter;
    /**
     * True from onResume to onPause; showError and the interstitial show only while it is true.
     */
    private boolean isActivityVisible;
    private GPSTracker locationFinder;
    private LinearLayout navButtonsContainer;
    private ImageButton settingsButton;
    private ImageButton themeStoreButton;
    private ImageButton myThemesButton;
    private RelativeLayout myThemesContainer;
    private ImageButton shareButton;
    /**
     * Stays "undetermined" until the rating dialog's positive or negative button sets it to
     * "rated".
     */
    private String rateStatus = "undetermined";
    /**
     * Set true during an upgrade from version code 14 or lower and sent by saveUserData.
     */
    public boolean isLegacyUser = false;
    public Context activityContext = this;
    private int previousPage = 0;
    /**
     * Static, so it outlives the activity; onCreate resets it to 0 and onPageChanged moves it to
     * previousPage before overwriting it.
     */
    private static int currentPage = 0;
    /**
     * When false, the next onStop skips session counting and user-data saving once and sets it
     * back to true.
     */
    public boolean countNextSession = true;
    /**
     * True only on the very first launch; it shows FullScreenFragment and changes onResume's
     * scrolling until clearFirstRun resets it.
     */
    private boolean isFirstRun = false;
    private String copyrightLink = "";
    /**
     * Requests made for native unit A since the last onStop; NativeAdLoader requests no more than
     * 2 per unit.
     */
    public int nativeAdRequestCountA = 0;
    public int nativeAdRequestCountB = 0;
    /**
     * Set by onLocation; while true tryWeatherFetch does not start GPS again for the first page,
     * until onStop resets it.
     */
    public boolean locationReceived = false;
    boolean shareStarted = false;
    /**
     * Set by onResume when the interstitial asked for by openRadar was not ready yet;
     * onInterstitialLoaded then shows it once and clears it.
     */
    boolean showInterstitialWhenLoaded = false;
    /**
     * Set by openRadar; the next onResume (back from the radar screen) consumes it to show the
     * interstitial.
     */
    boolean interstitialRequested = false;
    /**
     * Read from the interstitial_id string resource in onCreate before any interstitial is
     * created.
     */
    String interstitialAdUnitId = "";
    /**
     * One receiver is registered in onCreate once per action. The single unregister
     * in onDestroy removes all of them.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager only delivers intents matching one of the five registered
            // filters, each of which names an action, so getAction is not null here and at most
            // one branch matches.
            if (intent.getAction().equals("update-theme-store-badge")) {
                // The key defaults to 0 when the extra is absent.
                int themeKey = intent.getIntExtra("update-theme-store-badge", 0);
                updateThemeStoreBadge(themeKey);
            }
            if (intent.getAction().equals("remove-banner-ad")) {
                // The banner is destroyed first, then the buttons are relaid, so the theme store
                // button hides and the weights shrink to 3 if the user is now ad-free.
                removeBannerAd();
                updateNavigationButtons();
            }
            if (intent.getAction().equals("update-wallpaper")) {
                // Redraws the wallpaper for the page on screen without forcing a new random image.
                updateWallpaper(false, viewPager.getCurrentItem(), "HomeActivity - update-wallpaper");
            }
            if (intent.getAction().equals("reload_weather_data_all_indexes")) {
                updateLocations();
            }
            // A page's refresh failed.
            if (intent.getAction().equals("show_refresh")) {
                // A header of -99 makes showError use the fixed "add city" title, and code 0 keeps
                // any code out of it.
                showError(-99, R.string.error_general, Toast.LENGTH_LONG, 0, HomeActivity.this);
            }
        }
    };

    /**
     * MD5 hash of the value with a fixed salt, as a hex string.
     */
    public static String hashWithSalt(String value) throws Exception {
        // The value is followed by the salt, hashed with MD5 and turned into lowercase hex;
        // onCreate compares the result for "false" with the old "alFactor" preference to migrate
        // the ads-removed flag.
        String salt = "Q!@s#/34";
        String password = value + salt;
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(password.getBytes(), 0, password.length());
            // Signum 1 reads the digest as unsigned; toString(16) drops leading zeros, so a digest
            // beginning with byte 0x0a gives 31 hex characters, not 32.
            BigInteger i = new BigInteger(1, md5.digest());
            value = i.toString(16);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.recordException(e);
            // Any failure is reported and rethrown wrapped, so the caller must catch it, as
            // onCreate does.
            throw new Exception("Encoding Error: " + e.toString(), e);
        }
    }

    /**
     * Selects the page for a widget's city: "current" means page 0, otherwise the first page whose
     * city matches ignoring case. Only the free widget path schedules ScrollToPageRunnable, after
     * 2 s, when no page matched; the "free_widget_bg" preference is reset to 0 either way.
     */
    private void openWidgetCity(String city, boolean fromPremium) {
        // Starts true so the "current" case counts as found.
        boolean cityFound = true;
        if (!city.equalsIgnoreCase("current")) {
            cityFound = false;
            List<WeatherDataObject> mObjects = WeatherDataRepository.getInstance(getApplicationContext()).getWeatherDataList();
            for (int i = 0; i < mObjects.size(); i++) {
                if (mObjects.get(i).getCity().equalsIgnoreCase(city)) {
                    cityFound = true;
                    // Recorded before setCurrentItem: the pager listener is already attached, so
                    // changing page can start a WallpaperLoader that reads widgetPageIndex at
                    // once.
                    widgetPageIndex = i;
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        } else {
            widgetPageIndex = 0;
            viewPager.setCurrentItem(0);
        }
        // The premium widget path never schedules the delayed scroll, even when no city matched.
        if (!fromPremium) {
            if (!cityFound) {
                new Handler().postDelayed(new ScrollToPageRunnable(HomeActivity.this), 2000);
            }
        }

        AppPrefs.putLong(this, "free_widget_bg", 0);
    }

    /**
     * Builds a new toast view on every call, unlike showError, which reuses one toast. Here a
     * header of -99 leaves out the title entirely.
     */
    public static void showErrorToast(int headerText, int bodyText, int duration, int code, Context context) {
        LinearLayout toastLayout = new LinearLayout(context);
        toastLayout.setOrientation(LinearLayout.VERTICAL);
        toastLayout.setBackgroundResource(R.drawable.error_bg);

        if (headerText != -99) {
            TextView title = new TextView(context);
            // Code 0 shows the header plainly; only the general title resource gets a nonzero code
            // passed as its format argument, and other headers ignore the code.
            if (code == 0) {
                title.setText(context.getString(headerText));
            } else if (headerText == R.string.error_general_title) {
                title.setText(String.format(context.getString(headerText, code)));
            } else {
                title.setText(context.getString(headerText));
            }
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextSize(21);
            toastLayout.addView(title);
        }

        LinearLayout bodyLayout = new LinearLayout(context);
        bodyLayout.setOrientation(LinearLayout.HORIZONTAL);
        bodyLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.icon_network_error_2);
        icon.setPadding(10, 0, 10, 0);
        bodyLayout.addView(icon);

        TextView messageText = new TextView(context);
        messageText.setText(context.getString(bodyText));
        messageText.setTextSize(12);
        messageText.setTextColor(Color.WHITE);
        messageText.setPadding(6, 6, 6, 10);
        bodyLayout.addView(messageText);

        toastLayout.addView(bodyLayout);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(duration);
        toast.setView(toastLayout);
        toast.show();
    }

    /**
     * Runs BackgroundTask on a new plain thread; no handle is kept, so it cannot be joined or
     * cancelled.
     */
    public static void startBackgroundTask(Context context) {
        new Thread(new BackgroundTask(context)).start();
    }

    /**
     * Captures the visible window below the status bar and saves it as a file.
     */
    private File takeScreenshot(Activity context) {
        // Copies the decor view's drawing cache into a new bitmap, then crops it below the status
        // bar to the display size.
        try {
            View rootView = context.getWindow().getDecorView().getRootView();
            rootView.setDrawingCacheEnabled(true);
            // createBitmap copies the cache, so turning the cache off on the next line does not
            // affect the bitmap.
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);

            Rect frame = new Rect();
            context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The top of the visible frame is taken as the status bar height.
            int statusBarHeight = frame.top;
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;

            // E.g. on a 1080x1920 display with frame.top 63 the result is 1080x1857, starting at y
            // 63. If the cache is smaller than the display, createBitmap throws and the exception
            // is rethrown to onShareClicked, which records it.
            bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight, screenWidth, screenHeight - statusBarHeight);

            rootView.destroyDrawingCache();
            // The file goes to FileUtils.sharedImagesDir, where onShareClicked turns it into a
            // FileProvider URI.
            return FileUtils.saveJpeg(bitmap, "screenshot.jpg", FileUtils.sharedImagesDir(this));
        } catch (Exception e) {
            Log.e("fberrorshare", e.getLocalizedMessage());
            throw (e);
        }
    }


    /**
     * Runs on every page selection: it resets the old page's scroll and ad flags, reloads the new
     * page if it was flagged, retries its location on page 0, and notifies it. Errors from missing
     * fragments are recorded, and tryWeatherFetch and the swipe event still run after the try.
     */
    private void onPageChanged(int newIndex) {
        FirebaseCrashlytics.getInstance().setCustomKey("Current_Fragment", newIndex);
        // previousPage comes from the static currentPage, which is the last page selected, or 0
        // after onCreate.
        previousPage = currentPage;
        currentPage = newIndex;
        try {
            WeatherViewFragment currentFrag  = (WeatherViewFragment) pagerAdapter.getFragmentAt(viewPager.getCurrentItem());

            if (previousPage != viewPager.getCurrentItem()) {
                WeatherViewFragment previousFrag = (WeatherViewFragment) pagerAdapter.getFragmentAt(previousPage);
                if (previousFrag != null) {
                    if(previousFrag.mainScrollView != null) {
                        // Scrolls the old page back to its top so it opens from the start when the
                        // user returns.
                        previousFrag.mainScrollView.scrollTo(0, previousFrag.mainScrollView.getTop());
                    }
                }
            }

            if (!AppPrefs.isAdFree(this)) {
                try {
                    // The old page's fragment may be null once the adapter has destroyed it; the
                    // NullPointerException is caught here so the rest of the steps still run.
                    WeatherViewFragment previousFragment = (WeatherViewFragment) pagerAdapter.getFragmentAt(previousPage);
                    // Clearing both flags lets the old page show its native ads again when it is
                    // next selected.
                    previousFragment.nativeAdBShown = previousFragment.nativeAdAShown = false;
                } catch (Exception ex) {
                    CrashReporter.recordException(ex);
                }
            }

            WeatherDataObject wdo = WeatherDataRepository.getInstance(getApplicationContext()).getWeatherData(newIndex);
            // reloadAllData sets this flag on every page; it is cleared only after loadWeatherData
            // returns, so a failed load is retried at the next selection.
            if (wdo.getReloadDataOnFragmentFlag()) {
                try {
                    currentFrag.loadWeatherData();
                    wdo.setReloadDataOnFragmentFlag(false);
                } catch (Exception e) {
                    CrashReporter.recordException(e);
                }
            }
            // On page 0, a city of "--" or "Loading" in the data or on screen means the location
            // was never resolved, so it is reloaded from the stored coordinates. If currentFrag is
            // null, the outer catch skips the remaining steps.
            if (newIndex==0 && (wdo.getCity().equals("--") || wdo.getCity().equals("Loading") ||
                    currentFrag.cityNameView.getText().equals("Loading") || currentFrag.cityNameView.getText().equals("--"))) {
                currentFrag.reloadLocation(wdo.getLat(), wdo.getLng());
            }

            try {
                currentFrag.onSelected();
            } catch (Exception ex) {
                CrashReporter.recordException(ex);
            }

            if (AppPrefs.isAdFree(this)) {
                currentFrag.removeBakedAds();
            }
        } catch (Exception ex) {
            CrashReporter.recordException(ex);
        }
        // Outside the try, so a fetch or wallpaper update happens even if the fragment steps above
        // failed.
        tryWeatherFetch("A - page selected");
        firebaseAnalytics.logEvent("Swipe", null);
        // onCreate starts the limit at 1 so only the first page and its neighbours are built
        // during setup; after the first swipe up to 3 pages on each side are kept alive.
        if (viewPager.getOffscreenPageLimit() == 1) {
            viewPager.setOffscreenPageLimit(3);
        }
    }

    /**
     * Copies the API arrays stored in preferences into the loaded DynamoDB and Firestore user
     * records, stamps each record's update time and saves it. An empty array leaves that field as
     * loaded, a null record is skipped, and one try covers both, so a failure in the DynamoDB save
     * also skips the Firestore one.
     */
    public static void updateWidgetApiArrays(Context context){
        try {
            DDBUser ddbUser = DDBUser.load(context);
            FIRBUser firUser = FIRBUser.load(context);

            if (!AppPrefs.getFreeApiArray(context).isEmpty()) {
                if (ddbUser != null) {
                    ddbUser.setFreeApiArray(AppPrefs.getFreeApiArray(context));
                }
                if (firUser != null) {
                    // Firestore takes the list form made by AppUtils.toApiList, while DynamoDB
                    // takes the stored form as is.
                    firUser.setFreeApiArray(AppUtils.toApiList(AppPrefs.getFreeApiArray(context)));
                }
            }

            if (!AppPrefs.getPremiumApiArray(context).isEmpty()) {
                if (ddbUser != null) {
                    ddbUser.setPremiumApiArray(AppPrefs.getPremiumApiArray(context));
                }
                if (firUser != null) {
                    firUser.setPremiumApiArray(AppUtils.toApiList(AppPrefs.getPremiumApiArray(context)));
                }
            }

            if (!AppPrefs.getFreeApiFailArray(context).isEmpty()) {
                if (ddbUser != null) {
                    ddbUser.setFreeApiFailArray(AppPrefs.getFreeApiFailArray(context));
                }
                if (firUser != null) {
                    firUser.setFreeApiFailArray(AppUtils.toApiList(AppPrefs.getFreeApiFailArray(context)));
                }
            }

            if (ddbUser != null) {
                ddbUser.setUpdatedAtDate(Calendar.getInstance().getTime());
                // The same instant in two forms: whole seconds for DynamoDB, a millisecond
                // Timestamp for Firestore.
                ddbUser.setUpdatedAtTimestamp(System.currentTimeMillis() / 1000);
                ddbUser.save(context);
            }
            if (firUser != null) {
                firUser.setUpdatedAtDate(Calendar.getInstance().getTime());
                firUser.setUpdatedAtTimestamp(new Timestamp(System.currentTimeMillis()));
                firUser.save(context);
            }


        } catch (Exception ex) {
            AppUtils.log(context, Log.DEBUG, "updateWidgetApiArrays " + ex.getLocalizedMessage());
            CrashReporter.recordException(ex);
        }
    }

    /**
     * SessionLengthSeconds is the time since install; the event fires once per threshold, e.g. day
     * "7" gives 7*86400 = 604800 s, and 700000 s logs "retention_7_days" and sets that flag so it
     * never logs again. The largest day used, 365, gives 31536000, well inside int range.
     */
    private void logRetention(String day, long SessionLengthSeconds, SharedPreferences prefs){
        if (SessionLengthSeconds > Integer.parseInt(day) * 24 * 60 * 60 && !prefs.getBoolean("retention_" + day + "_days", false)) {
            firebaseAnalytics.logEvent("retention_" + day + "_days", null);
            facebookLogger.logEvent("retention_" + day + "_days");
            prefs.edit().putBoolean("retention_" + day + "_days", true).apply();
        }
    }

    /**
     * Turns the purchaser's entitlements into stored flags: active "prime" sets subscribed, active
     * "remove_ads" sets ads removed, and the identifier of every other active entitlement joins
     * the active theme set. Flags that were on but whose entitlement is no longer active are
     * cleared, and the ad setup then follows the stored flags.
     */
    static void handlePurchaserInfo(HomeActivity mainActivity, PurchaserInfo purchaserInfo, boolean isRestore) {
        Map<String, EntitlementInfo> entitlements = purchaserInfo.getEntitlements().getAll();
        boolean purchaseEventDone = false;

        // Prime
        boolean primeActive = false;
        if(entitlements.containsKey("prime")) {
            if(entitlements.get("prime").isActive()){
                AppPrefs.setSubscribed(mainActivity, true);
                primeActive = true;
            }
        }

        // Remove Ads
        boolean removeAdsActive = false;
        if(entitlements.containsKey("remove_ads")) {
            if(entitlements.get("remove_ads").isActive()) {
                AppPrefs.putBoolean(mainActivity, "is_ads_removed", true);
                removeAdsActive = true;
            }
        }


        // Weather themes
        Set<String> keys = entitlements.keySet();

        HashSet<String> themeIdentifiers = new HashSet<>();
        for (String key: keys) {
            EntitlementInfo entInfo = entitlements.get(key);
            // The entitlement's own identifier is compared, not the map key, and the two special
            // ones are skipped whatever their case.
            String productIdentifier = entInfo.getIdentifier();
            boolean isActive = entInfo.isActive();
            if(!productIdentifier.equalsIgnoreCase("prime")
                    && !productIdentifier.equalsIgnoreCase("remove_ads") && isActive) {
                themeIdentifiers.add(productIdentifier);
            }
        }
        // Replaces the stored set, so with no active theme entitlement it becomes empty.
        AppPrefs.setActiveThemes(mainActivity, themeIdentifiers);

        // Status changed from paid to free
        if(!primeActive) {// free
            // A subscription that was stored as active but is absent now counts as a status
            // change.
            if(AppPrefs.isSubscribed(mainActivity)) { // prime
                //  Set the new Is Prime Status to false - user has just changed to a free user
                AppPrefs.setSubscribed(mainActivity, false);
                purchaseEventDone = true;
            }
        }
        // Status changed from paid to free
        if(!removeAdsActive) {
            // Losing ad-free status counts as a status change, and the "shuffle" theme is switched
            // to "grumpy" at the same time.
            if(AppPrefs.isAdFree(mainActivity)) { // paid
                //  Set the new Is Paid Status to false - user has just changed to a free user
                AppPrefs.putBoolean(mainActivity, "is_ads_removed", false);
                purchaseEventDone = true;
                if(AppPrefs.getTheme(mainActivity).equals("shuffle")) {
                    AppPrefs.setTheme(mainActivity, "grumpy");
                }
            }
        }

        // Only the normal launch path shows the dialog; the restore path from onCreate changes
        // flags silently.
        if (purchaseEventDone && !isRestore) {
            SweetAlertDialog statusChangedAlert = new SweetAlertDialog(mainActivity, 0);

            statusChangedAlert.setTitleText(mainActivity.getString(R.string.dialog_membership_removed_title));
            statusChangedAlert.setContentText(mainActivity.getString(R.string.dialog_membership_removed_content));
            statusChangedAlert.show();
            // Confirm button BG
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary));
            drawable.setCornerRadius(15);
            // Looked up after show(), once the dialog's layout exists, to give the confirm button
            // the primary color with corners of radius 15.
            statusChangedAlert.findViewById(R.id.confirm_button).setBackground(drawable);
        }

        // An ad-free user loses the banner but still has ads initialised unless also subscribed;
        // everyone else gets ads initialised.
        if(AppPrefs.isAdFree(mainActivity)) {
            mainActivity.removeBannerAd();
            if(!AppPrefs.isSubscribed(mainActivity)) {
                mainActivity.initAds();
            }
        } else {
            mainActivity.initAds();
        }

        if(!AppPrefs.isSubscribed(mainActivity)) {
            // Non-subscribers get DelayedEntitlementsRunnable after 2 s.
            new Handler().postDelayed(new DelayedEntitlementsRunnable(mainActivity), 2000);
        }

    }

    /**
     * Logs the error to analytics, split by code for restores, and then sets up ads from the
     * stored flags, except after store or network errors.
     */
    static void handlePurchasesError(HomeActivity mainActivity, @NonNull PurchasesError error, boolean isRestore) {
        Bundle errorBundle = new Bundle();
        errorBundle.putString("error_description", error.getMessage());
        errorBundle.putString("screen", "main");
        if (isRestore) {
            // Restore Error
            mainActivity.firebaseAnalytics.logEvent("rev_cat_restore_error", errorBundle);

            Bundle restoreBundle = new Bundle();
            restoreBundle.putString("error_underlying", error.getUnderlyingErrorMessage());
            restoreBundle.putString("screen", "main");

            if (error.getCode() == PurchasesErrorCode.StoreProblemError) {
                mainActivity.firebaseAnalytics.logEvent("rev_cat_restore_error_store", restoreBundle);
            } else if (error.getCode() == PurchasesErrorCode.UnknownBackendError) {
                mainActivity.firebaseAnalytics.logEvent("rev_cat_restore_error_backend", restoreBundle);
            } else if (error.getCode() == PurchasesErrorCode.PurchaseNotAllowedError) {
                mainActivity.firebaseAnalytics.logEvent("rev_cat_restore_error_pna", restoreBundle);
            } else {
                mainActivity.firebaseAnalytics.logEvent("rev_cat_restore_error_other", restoreBundle);
            }
        } else {
            // Get Purchases Error
            mainActivity.firebaseAnalytics.logEvent("rev_cat_get_error", errorBundle);
        }

        // Level 7 is the value of Log.ASSERT.
        AppUtils.log(mainActivity, 7, error.getMessage());
        AppUtils.log(mainActivity, 7, error.getUnderlyingErrorMessage());

        // Store and network problems leave the existing ad status intact
        if (error.getCode() != PurchasesErrorCode.StoreProblemError &&
                error.getCode() != PurchasesErrorCode.NetworkError) {
            if(AppPrefs.isAdFree(mainActivity)) {
                mainActivity.removeBannerAd();
                if(!AppPrefs.isSubscribed(mainActivity)) {
                    mainActivity.initAds();
                }
            } else {
                mainActivity.initAds();
            }
        }
    }

    /**
     * Builds the native ad request once: five asset types, a fixed keyword string, and a location
     * if one is known. A live GPS fix is preferred; otherwise the saved coordinates are used when
     * GPS is "YES" and they differ from the values onCreate uses as defaults when nothing was
     * saved.
     */
    static void buildNativeAdRequestParameters(HomeActivity activity) {
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE);

        RequestParameters.Builder parametersBuilder = new RequestParameters.Builder();

        // Female Demographic Targeting
        parametersBuilder.keywords(String.format(Locale.US,"%sage:%d","gender:f,", 35));

        parametersBuilder.desiredAssets(desiredAssets);

        Location userLocation = null;
        if (activity.locationFinder != null && activity.locationFinder.getLastLocation() != null) {
            // Use Current GPS location
            userLocation = activity.locationFinder.getLastLocation();
        } else if (activity.userSettings.getGpsEnabled().equals("YES") && activity.userSettings.getLastLat() != -53.54030739 &&
                activity.userSettings.getLastLng() != -7.734375) {
            // Use saved GPS location
            userLocation = new Location("MEMORY");
            userLocation.setLatitude(activity.userSettings.getLastLat());
            userLocation.setLongitude(activity.userSettings.getLastLng());
            userLocation.setAccuracy(3333);
            userLocation.setBearing(333);
        }

        if (userLocation != null) {
            parametersBuilder.location(userLocation);
            userLocation.getLatitude();
            userLocation.getLongitude();
        }
        activity.nativeAdRequestParameters = parametersBuilder.build();
    }

    /**
     * Builds native ad loaders off the main thread and requests them on it. onPreExecute makes the
     * queues and, if needed, the parameters and lists; doInBackground creates one MoPubNative per
     * open slot; onPostExecute calls makeRequest on each within the per-unit limit.
     */
    class NativeAdLoader extends AsyncTask {
        private ArrayList<MoPubNative> queueA;
        private ArrayList<MoPubNative> queueB;

        @Override
        protected Object doInBackground(Object[] objects) {

            boolean success = false;

            String adId = "YOUR_NATIVE_AD_UNIT_ID_B";
            // Runs from the current total size up to 4, so empty lists give 5 loaders, 3 stored
            // ads give 2, and 5 or more give none. Nothing in the loop adds to the lists, so with
            // both empty the units alternate A, B, A, B, A, giving 3 loaders for A and 2 for B.
            for (int x = nativeAdsA.size() + nativeAdsB.size(); x <= 4; x++) {

                try {
                    // With unequal lists every iteration picks the smaller side's unit: A with 1
                    // ad and B with 0 gives 4 loaders, all for B.
                    if (nativeAdsA.size() == nativeAdsB.size()) {
                        // swap back and forth
                        if (adId.equals("YOUR_NATIVE_AD_UNIT_ID_A")) {
                            adId = "YOUR_NATIVE_AD_UNIT_ID_B";
                        } else {
                            adId = "YOUR_NATIVE_AD_UNIT_ID_A";
                        }
                    } else {
                        if (nativeAdsA.size() > nativeAdsB.size()) {
                            adId = "YOUR_NATIVE_AD_UNIT_ID_B";
                        } else if (nativeAdsB.size() > nativeAdsA.size()) {
                            adId = "YOUR_NATIVE_AD_UNIT_ID_A";
                        }
                    }

                    // The listener is given the activity and the unit id it was built for.
                    MoPubNative.MoPubNativeNetworkListener adListener = new NativeAdListener(HomeActivity.this, adId);
                    MoPubNative ad = new MoPubNative(getApplicationContext(), adId, adListener);

                    int phoneRes = R.layout.scrollview_native_ad;
                    int phoneVideoRes = R.layout.scrollview_native_ad_video;
                    int phoneFbRes = R.layout.scrollview_native_ad_fb;

                    // On tablets all three layouts are swapped for the tablet versions.
                    if( getResources().getBoolean(R.bool.isTablet)) {
                        phoneRes = R.layout.scrollview_native_ad_tablet;
                        phoneVideoRes = R.layout.scrollview_native_ad_tablet_video;
                        phoneFbRes = R.layout.scrollview_native_ad_tablet_fb;
                    }

                    final MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(
                            new ViewBinder.Builder(phoneRes)
                                    .mainImageId(R.id.native_main_image)
                                    .iconImageId(R.id.native_ad_icon_image)
                                    .titleId(R.id.native_title)
                                    .textId(R.id.native_ad_text)
                                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                                    .callToActionId(R.id.native_cta)
                                    .build());

                    final MoPubVideoNativeAdRenderer videoRenderer = new MoPubVideoNativeAdRenderer(
                            new MediaViewBinder.Builder(phoneVideoRes)
                                    .mediaLayoutId(R.id.native_main_image)
                                    .iconImageId(R.id.native_ad_icon_image)
                                    .titleId(R.id.native_title)
                                    .textId(R.id.native_ad_text)
                                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                                    .callToActionId(R.id.native_cta)
                                    .build());


                    final FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(
                            new FacebookAdRenderer.FacebookViewBinder.Builder(phoneFbRes)
                                    .titleId(R.id.native_title)
                                    .textId(R.id.native_ad_text)
                                    .mediaViewId(R.id.native_main_image)
                                    .adIconViewId(R.id.native_ad_icon_image)
                                    .adChoicesRelativeLayoutId(R.id.native_privacy_information_icon_image)
                                    .advertiserNameId(R.id.native_title)
                                    .callToActionId(R.id.native_cta)
                                    .build()
                    );

                    final GooglePlayServicesAdRenderer adMobAdRenderer = new GooglePlayServicesAdRenderer(
                            new MediaViewBinder.Builder(phoneVideoRes)
                                    .mediaLayoutId(R.id.native_main_image)
                                    .iconImageId(R.id.native_ad_icon_image)
                                    .titleId(R.id.native_title)
                                    .textId(R.id.native_ad_text)
                                    .callToActionId(R.id.native_cta)
                                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                                    .build()
                    );

                    // All four renderers are registered on each loader so it can show static,
                    // video, Facebook and AdMob native ads.
                    ad.registerAdRenderer(adRenderer);
                    ad.registerAdRenderer(videoRenderer);
                    ad.registerAdRenderer(facebookAdRenderer);
                    ad.registerAdRenderer(adMobAdRenderer);

                    // The queue follows the unit chosen in this iteration.
                    if (adId.equals("YOUR_NATIVE_AD_UNIT_ID_A")) {
                        this.queueA.add(ad);
                    } else {
                        this.queueB.add(ad);
                    }

                } catch (Exception ex) {
                    CrashReporter.recordException(ex);
                }


            }
            success = true;
            // The value is not read by onPostExecute.
            return success;
        }

        @Override
        protected void onPostExecute(Object o) {
            for (MoPubNative ad : this.queueA) {
                // The counters outlive each loader run and are reset only in onStop, so with the
                // empty-list example 2 of the 3 A loaders and both B loaders are requested.
                if (nativeAdRequestCountA >= 2) {
                    // Over the limit: this loader is dropped.
                } else {
                    ad.makeRequest(nativeAdRequestParameters);
                    ++nativeAdRequestCountA;
                }

            }
            for (MoPubNative ad : this.queueB) {
                if (nativeAdRequestCountB >= 2) {
                    // Over the limit: this loader is dropped.
                } else {
                    ad.makeRequest(nativeAdRequestParameters);
                    ++nativeAdRequestCountB;
                }
            }

        }

        @Override
        protected void onPreExecute(){
            this.queueA = new ArrayList<>();
            this.queueB = new ArrayList<>();
            if (nativeAdRequestParameters == null){
                // Runs on the main thread before doInBackground, so the background step always
                // finds the parameters and both lists.
                buildNativeAdRequestParameters(HomeActivity.this);
            }
            if (nativeAdsA == null){
                nativeAdsA = new ArrayList<>();
            }
            if (nativeAdsB == null){
                nativeAdsB = new ArrayList<>();
            }
        }

    }
    private class WallpaperLoader extends AsyncTask  {
        private String mFileName;
        private final int mPageIndex;
        private int mWallpaperIndex;
        private boolean mFirstRun;
        private int textG;
        String copyrightStr = "";
        String copyrightLink = "";
        String red = "255";
        String green = "255";
        String blue = "255";
        private int mCurrentPage;

        /**
         * Only the page, the force flag as mFirstRun and the page current at creation are kept.
         */
        WallpaperLoader(Context context, int pageIndex, String src, boolean firstRun, int currentPage) {
            mPageIndex = pageIndex;
            mFirstRun = firstRun;
            mCurrentPage = currentPage;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            String success = "fail";
            try {
                // updateWallpaper only builds a loader for the page on screen, so these normally
                // match; if not, nothing is picked and the result is still "success".
                if (mPageIndex == mCurrentPage) {
                    WeatherDataObject mObj = WeatherDataRepository.getInstance(getApplicationContext()).getWeatherDataList().get(mPageIndex);

                    mWallpaperIndex = mObj.getWallpaperIndex();
                    mFileName = "image_not_found.jpg";
                    textG = 255;  //set default white text to prevent invisible text on bg images not found
                    String mTimeOfDay;
                    // Two themes always use their Day images, even at night.
                    if (mObj.isNight() && !AppPrefs.getTheme(HomeActivity.this).equals("puppy-adventure")
                            && !AppPrefs.getTheme(HomeActivity.this).equals("kitty-bigcat")) {
                        mTimeOfDay = "Night";
                    } else {
                        mTimeOfDay = "Day";
                    }
                    String mCondition = mapConditionIcon(mObj.getConditionIcon());

                    // Country specific temperature thresholds for the hot and cold images
                    boolean night = mObj.isNight();
                    String country = Locale.getDefault().getCountry();
                    int hot;
                    int cold;
                    if (country.equals("GB")) {
                        hot = 29;
                        cold = night ? -5 : -1;
                    } else if (country.equals("FR")) {
                        hot = 30;
                        cold = night ? -5 : -1;
                    } else if (country.equals("IT")) {
                        hot = 32;
                        cold = night ? -3 : -1;
                    } else if (country.equals("DE")) {
                        hot = 28;
                        cold = night ? -10 : -8;
                    } else if (country.equals("CA")) {
                        hot = 28;
                        cold = night ? -22 : -18;
                    } else {
                        hot = 33;
                        cold = night ? -14 : -8;
                    }

                    // Only clear and cloudy-type conditions can become "Hot" or "Cold"; rain,
                    // snow, storms and "Cloudy" never do.
                    if (mCondition.equals("Clear")||mCondition.equals("Partly Cloudy") ||
                            mCondition.equals("Scattered Clouds") || mCondition.equals("Mostly Cloudy")){

                        try {
                            // E.g. 34 °C on a clear day in an unlisted country becomes "Hot"; at
                            // night it stays "Clear", since Hot applies only by day; -9 °C by day
                            // becomes "Cold". A non-numeric reading is reported and the condition
                            // kept.
                            if (Float.parseFloat(mObj.getCelsius()) > hot) {
                                if (mTimeOfDay.equals("Day")){
                                    mCondition = "Hot";
                                }
                            } else if (Float.parseFloat(mObj.getCelsius()) <= cold) {
                                mCondition = "Cold";
                            }
                        }catch (Exception ex){
                            CrashReporter.recordException(new Exception("Calculate hot cold override failed. Parsing returned temperature '"+mObj.getCelsius()+ "' failed." ));
                        }
                    }

                    // force Widget images to be used
                    if (openedFromFreeWidget && (widgetPageIndex == mPageIndex)) {
                        String forced = AppPrefs.getWidgetCondition(HomeActivity.this);
                        if (!forced.isEmpty()) {
                            mCondition = forced;
                        }
                    }

                    try {
                        // Path: theme, then "Image Map", then Day or Night, then the condition.
                        // Any absent key throws JSONException, which the catch below turns into
                        // "fail" and error 61.
                        JSONArray mArray = ThemeConfigStore.getInstance(activityContext).getThemeConfig()
                                .getJSONObject(AppPrefs.getTheme(HomeActivity.this))
                                .getJSONObject("Image Map").getJSONObject(mTimeOfDay).getJSONArray(mCondition);

                        // An empty list is only logged here; the getString below then throws and
                        // the load fails.
                        if (mArray.length() <= 0) {
                            CrashReporter.log("theme:" + AppPrefs.getTheme(HomeActivity.this));
                            CrashReporter.log("keys:" + mTimeOfDay + "-" + mCondition);
                        }

                        boolean fetchRandom = false;
                        if (mFirstRun) {
                            fetchRandom = true;
                        } else if (mArray.length() < mWallpaperIndex || mWallpaperIndex + 1 > mArray.length() || mWallpaperIndex == -99) {
                            fetchRandom = true;
                        }

                        if (fetchRandom) {
                            // With one image nextInt(1) always returns 0, so if the old index was
                            // 0 the loop below would never end. An empty list makes nextInt(0)
                            // throw, which is caught as a failure.
                            if (mArray.length() == 1) {
                                mWallpaperIndex = 0; // fixes crash when there is only one image in the array
                            } else {
                                Random rn = new Random();
                                int index = rn.nextInt(mArray.length());
                                // Redraws until the pick differs from the last image, e.g. 3
                                // images and old index 1 gives 0 or 2; an out-of-range old index
                                // is accepted at the first draw.
                                while (index == mWallpaperIndex) { //make sure that it doesn't return anything that was the old index also
                                    index = rn.nextInt(mArray.length());
                                }
                                mWallpaperIndex = index;
                            }
                        }

                        JSONObject imagesJson = ThemeConfigStore.getInstance(activityContext).getThemeConfig()
                                .getJSONObject(AppPrefs.getTheme(HomeActivity.this)).getJSONObject("Images");

                        // force Widget images to be used
                        if (openedFromFreeWidget && (widgetPageIndex == mPageIndex)) {
                            int forcedIndex = AppPrefs.getWidgetWallpaperIndex(HomeActivity.this);
                            // fail safe code for if the widget index is invalid
                            if (forcedIndex >= 0 && forcedIndex < mArray.length()) {
                                mWallpaperIndex = forcedIndex;
                            }
                        }

                        String imageName = mArray.getString(mWallpaperIndex);
                        // The name from the image map is the key into "Images", which holds the
                        // file name.
                        mFileName = imagesJson.getJSONObject(imageName).getString("Image File Name");

                        if (ThemeConfigStore.getInstance(activityContext).getThemeConfig().getJSONObject(AppPrefs.getTheme(HomeActivity.this)).has("Image Copyright Info")) {
                            JSONObject copyright = ThemeConfigStore.getInstance(activityContext).getThemeConfig()
                                    .getJSONObject(AppPrefs.getTheme(HomeActivity.this)).getJSONObject("Image Copyright Info");

                            AppPrefs.getTheme(HomeActivity.this);

                            boolean hasInfo = copyright.has(imageName);

                            if (hasInfo) {

                                JSONObject item = copyright.getJSONObject(imageName);
                                copyrightStr = item.getString("Text");
                                copyrightLink = item.getString("Web URL");
                                JSONObject mColor = item.getJSONObject("Color");
                                // Color parts are read only when "R" is present, otherwise the
                                // white defaults stay.
                                if(mColor.has("R")){
                                    red = mColor.getString("R");
                                    green = mColor.getString("G");
                                    blue = mColor.getString("B");
                                }
                            }
                        }

                        // The header shade comes from the same image's "Text G" entry; if it is
                        // absent the default 255 stays, as the throw skips the assignment.
                        textG = imagesJson.getJSONObject(mArray.getString(mWallpaperIndex)).getInt("Text G");

                        // Storing the index lets the next unforced run keep the same image while
                        // it is still in range.
                        mObj.setWallpaperIndex(mWallpaperIndex);
                    } catch (Exception ex) {
                        CrashReporter.recordException(ex);
                        return success;
                    }
                }
                success = "success";
            } catch (Exception ex){
                CrashReporter.recordException(ex);
            }

            return success;
        }

        @Override
        protected void onPostExecute(Object o) {
            final String result = (String) o;
            // Checked again here because the user may have swiped while loading; a result for a
            // page no longer on screen is dropped.
            if (mPageIndex == viewPager.getCurrentItem()) {
                try {
                    WeatherViewFragment currentFrag = (WeatherViewFragment) pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
                    // Runs before the success check, so the page refreshes even when the wallpaper
                    // failed.
                    if (currentFrag != null){ currentFrag.updateViews(); }

                    if (result.equals("success")) {
                        final BackgroundFragment mFragment = (BackgroundFragment)getSupportFragmentManager().
                                findFragmentById(R.id.backgroundImageViewContainer);

                        // If the background fragment is absent or not yet added, nothing is drawn
                        // and no error is shown.
                        if (mFragment != null && mFragment.isAdded()) {

                            // Persisted later by saveSettings in onStop.
                            userSettings.setLastWallpaper(mFileName);
                            mFragment.setWallpaper(mFileName, mPageIndex,textG);

                            if (currentFrag != null) {

                                currentFrag.applyHeaderStyle(textG);
                                currentFrag.updateViews();
                            }
                            updateCopyright(copyrightStr,copyrightLink,red,green,blue);
                        }
                    } else {
                        // Code 61 is passed into the general error title.
                        showError(R.string.error_general_title, R.string.error_general, Toast.LENGTH_SHORT, 61, getApplicationContext());
                        CrashReporter.recordException(new Exception("  wallpaper update failed "));
                    }
                } catch (Exception ex) {
                    CrashReporter.recordException(ex);
                }
            }
        }
    }

    /**
     * Disables paging, buttons and page scrolling, then smooth scrolls the current page down a
     * quarter of the screen height; navigation stays disabled until enableNavigation is called.
     */
    public void scrollToDataSection() {
        currentFragment = (WeatherViewFragment) pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
        if (currentFragment != null) {

            disableNavigation();
            currentFragment.mainScrollView.smoothScrollTo(0, screenHeight / 4);
        }
    }

    /**
     * Makes the pager call getItemPosition, which removes pages whose index is past the end of the
     * location list and keeps the rest.
     */
    public void refreshPages() {
        try {
            pagerAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            CrashReporter.recordException(ex);
        }
    }

    /**
     * The page on screen reloads now; every page, including this one, is flagged so onPageChanged
     * reloads it when next selected.
     */
    public void reloadAllData(){
        try {
            WeatherViewFragment wf = (WeatherViewFragment) pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
            if(wf != null) {
                wf.loadWeatherData();
            }

            List<WeatherDataObject> pages = WeatherDataRepository.getInstance(this).getWeatherDataList();
            for(WeatherDataObject o: pages){
                o.setReloadDataOnFragmentFlag(true);
            }
        }catch (Exception e){
            CrashReporter.recordException(e);
        }
    }

    /**
     * Nulling the field makes showBannerAd, onShareClicked and onDestroy skip the view;
     * loadBannerAd finds the view by id again.
     */
    public void removeBannerAd(){
        if(bannerAdView != null) {
            bannerAdView.setVisibility(View.GONE);
            bannerAdView.destroy();
            bannerAdView = null;
        }
    }

    public void loadNativeAds() {
        // Each call runs a new loader; plain AsyncTask.execute runs tasks one after another, so a
        // later loader sees the sizes and counters left by earlier ones.
        new NativeAdLoader().execute();
    }

    /**
     * Save some various variables locally.
     */
    public void saveSettings() {
        // Writes the settings fields and counters under the keys onCreate reads them back from,
        // with apply, so the write finishes in the background.
        try {
            if (userSettingsPrefs == null) {

                    userSettingsPrefs = getSharedPreferences("user_settings", Context.MODE_PRIVATE);

            }

            SharedPreferences.Editor ed = userSettingsPrefs.edit();
            ed.putBoolean("metric_system", userSettings.isMetric());
            // SharedPreferences has no double type, so coordinates are stored as strings and
            // parsed back by Double.parseDouble in onCreate.
            ed.putString("last_lat", Double.toString(userSettings.getLastLat()));
            ed.putString("last_lng", Double.toString(userSettings.getLastLng()));
            ed.putString("gps_enabled", userSettings.getGpsEnabled());
            ed.putString("last_wallpaper", userSettings.getLastWallpaper());
            ed.putBoolean("data_scrolled", userSettings.isDataScrolled());
            ed.putBoolean("theme_store_viewed", userSettings.isThemeStoreViewed());
            ed.putBoolean("my_themes_viewed", userSettings.isMyThemesViewed());
            ed.putLong("rated_at_count", userSettings.getRatedAtCount());
            ed.putInt("run_count", userSettings.getRunCount());
            ed.putInt("parse_interval", userSettings.getParseInterval());
            ed.putInt("banner_ad_count", userSettings.getBannerAdCount());
            ed.putInt("interstitial_ad_count", userSettings.getInterstitialAdCount());
            ed.putInt("native_ad_count", userSettings.getNativeAdCount());
            ed.putInt("native_ad_count_b", userSettings.getNativeAdCountB());
            ed.putInt("kochava_banner_ad_count", userSettings.getKochavaBannerAdCount());
            ed.putBoolean("push_updates", userSettings.isPushUpdates());
            ed.putBoolean("kochava_attribution_sent", userSettings.isKochavaAttributionSent());
            ed.putBoolean("entered_themes", userSettings.isEnteredThemes());
            ed.putBoolean("entered_store", userSettings.isEnteredStore());
            ed.putInt("session_count", sessionCount);
            ed.putInt("session_count_free", freeWidgetSessionCount);
            ed.putInt("session_count_premium", premiumWidgetSessionCount);
            ed.putBoolean("rate_sent", rateSent);
            ed.apply();
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.recordException(e);
        }
    }

    /**
     * Show the caption of the given page.
     */
    public void showCaption(String captionTitle, String captionText, final Integer pageIndex) {
        //Abort animations
            if (captionTitleAnimation != null) {
                // Cancelling the fades and timers first keeps a previous caption's animation from
                // running over the new text; the new caption is then posted to the UI thread.
                captionTitleAnimation.cancel();
            }
            if (captionTextAnimation != null) {
                captionTextAnimation.cancel();
            }

            //Cancel timers from any previous animations
            if (captionTitleTimer != null) {
                captionTitleTimer.cancel();
            }
            if (captionTextTimer != null) {
                captionTextTimer.cancel();
            }



            HomeActivity.this.runOnUiThread(new CaptionUpdateRunnable(HomeActivity.this, captionTitle, pageIndex, captionText));
        }

        public void setCaptionVisibility(int status){
            captionContainer.setVisibility(status);
        }

    /**
     * Show the banner ad again if it is hidden and ads are not removed.
     */
    public void showBannerAd() {
        // Only unhides an existing banner view; it never loads one, and does nothing for ad-free
        // or subscribed users.
        if (bannerAdView != null) {
            boolean isPremium = AppPrefs.isAdFree(this);
            boolean isPro = AppPrefs.isSubscribed(this);

            if (!AppPrefs.isSubscribed(this) && !AppPrefs.isAdFree(this) &&
                    bannerAdView.getVisibility() == View.GONE) {
                bannerAdView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Displays an error toast.
     */
    public void showError(int headerText, int bodyText, int duration, int code, Context context) {
        // The first call builds the toast with tagged title and body views and keeps it; later
        // calls rewrite those views. A header of -99 shows the fixed "add city" title. The toast
        // is shown only while the activity is visible, so calls made in onCreate or from the
        // background loader only update it.
        View toastView;

        if (errorToast == null) {
            LinearLayout toastLayout = new LinearLayout(context);
            toastLayout.setOrientation(LinearLayout.VERTICAL);
            toastLayout.setBackgroundResource(R.drawable.error_bg);

            TextView title = new TextView(context);
            // The tag is how later calls find this view in the reused toast.
            title.setTag("TITLE");
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextSize(21);
            toastLayout.addView(title);

            if (headerText != -99) {
                if (code == 0) {
                    title.setText(context.getString(headerText));
                } else if (headerText == R.string.error_general_title) {
                    title.setText(String.format(context.getString(headerText, code)));
                } else {
                    title.setText(context.getString(headerText));
                }

            } else {
                title.setText(context.getString(R.string.error_weather_fetch_add_city_title));
            }

            LinearLayout bodyLayout = new LinearLayout(context);
            bodyLayout.setOrientation(LinearLayout.HORIZONTAL);
            bodyLayout.setGravity(Gravity.CENTER_VERTICAL);

            ImageView icon = new ImageView(context);
            icon.setImageResource(R.drawable.icon_network_error_2);
            icon.setPadding(10, 0, 10, 0);
            bodyLayout.addView(icon);

            TextView bodyTextView = new TextView(context);
            bodyTextView.setTag("TEXT");
            bodyTextView.setText(context.getString(bodyText));
            bodyTextView.setTextSize(12);
            bodyTextView.setTextColor(Color.WHITE);
            bodyTextView.setPadding(6, 6, 6, 10);
            bodyLayout.addView(bodyTextView);

            toastLayout.addView(bodyLayout);
            // The toast keeps the context of the first call, which may be the application context
            // passed by WallpaperLoader.
            errorToast = new Toast(context);
            errorToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

            errorToast.setView(toastLayout);
        } else {
            toastView = errorToast.getView();
            TextView title = toastView.findViewWithTag("TITLE");

            if (headerText != -99) {
                if (code == 0) {
                    title.setText(context.getString(headerText));
                } else if (headerText == R.string.error_general_title) {
                    title.setText(String.format(context.getString(headerText, code)));
                } else {
                    title.setText(context.getString(headerText));
                }
            } else {
                title.setText(context.getString(R.string.error_weather_fetch_add_city_title));
            }
            TextView bodyTextView = toastView.findViewWithTag("TEXT");
            bodyTextView.setTag("TEXT");
            bodyTextView.setText(context.getString(bodyText));
        }
        errorToast.setDuration(duration);

        // If the HomeActivity is visible show the toast
        if (isActivityVisible) {
            errorToast.show();
        }

    }

    public void showNavigationBar(){
        //Bring back the nav bar at the bottom of the screen
        if (!navButtonsContainer.isShown()) {
            navButtonsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Launch the RadarActivity activity for the current location lat/lng.
     */
    public void openRadar() {

        // For users who are not ad-free an interstitial is loaded and marked requested; onResume
        // shows it when the user returns from the radar screen. The radar opens on the current
        // page's coordinates.
        firebaseAnalytics.logEvent("open_radar", null);

        if (!AppPrefs.isAdFree(this)) {
            try{
                if (interstitialAd == null) {
                    interstitialAd = new MoPubInterstitial(this, interstitialAdUnitId);
                    interstitialAd.setInterstitialAdListener(this);
                }
                interstitialAd.load();
                interstitialRequested = true;
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        int index = viewPager.getCurrentItem();

        // The coordinates are narrowed from double to float for the extras, keeping about 7
        // significant digits.
        float lat = (float) WeatherDataRepository.getInstance(this).getWeatherDataList().get(index).getLat();
        float lng = (float) WeatherDataRepository.getInstance(this).getWeatherDataList().get(index).getLng();


        Intent radarIntent = new Intent(this, RadarActivity.class);
        radarIntent.putExtra("lat", lat);
        radarIntent.putExtra("lng", lng);
        startActivity(radarIntent);
    }

    /**
     * Update the copyright text
     */
        public void updateCopyright(String text, String link, String red, String green, String blue) {

            // Finds the label by its tag in the banner and navigation container. With both text
            // and link non-empty it updates the existing label or creates it once and adds it;
            // otherwise it hides it. A color part that is not an integer throws
            // NumberFormatException to the caller.
            String copyText = text;
            String copyLink = link;
            RelativeLayout bannerAndNavContainer = findViewById(R.id.banner_and_navigation_container);


            //The Image Copyright Text View
            StyledTextView STVCopyrightInfo = bannerAndNavContainer.findViewWithTag("copyright_text");

            if (!copyText.equals("") && !copyLink.equals("")) {

                // Setup Copyright Information
                if (STVCopyrightInfo != null) {
                    STVCopyrightInfo.setText(copyText);

                    //Convert algorithmic based color with found R, G, and B values from JSON file into color for copyright text.
                    STVCopyrightInfo.setTextColor(Color.rgb(Integer.parseInt(red),Integer.parseInt(green),Integer.parseInt(blue)));

                    copyrightLink = copyLink;

                    STVCopyrightInfo.setVisibility(View.VISIBLE);
                } else {

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, navButtonsContainer.getId());

                    // Converts dp to pixels by dpi/160, e.g. at 480 dpi a top margin of 3.0*37 =
                    // 111 px and a right margin of 15 px.
                    layoutParams.topMargin = (int) (getResources().getDisplayMetrics().densityDpi / 160f * 37);

                    layoutParams.rightMargin = (int) (getResources().getDisplayMetrics().densityDpi / 160f * 5);

                    // Create and setup textview object.
                    STVCopyrightInfo = new StyledTextView(this);


                    if(getResources().getBoolean(R.bool.isTablet)) {
                        STVCopyrightInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);

                    } else {
                        STVCopyrightInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);

                    }

                    STVCopyrightInfo.setTag("copyright_text");

                    STVCopyrightInfo.setLayoutParams(layoutParams);

                    STVCopyrightInfo.setGravity(Gravity.RIGHT);

                    STVCopyrightInfo.setEllipsize(TextUtils.TruncateAt.END);

                    STVCopyrightInfo.setSingleLine();

                    STVCopyrightInfo.setOnClickListener(view -> {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(copyrightLink));
                        startActivity(intent);
                    });

                    // Setup Copyright Information

                    STVCopyrightInfo.setText(copyText);

                    //Convert algorithmic based color with found R, G, and B values from JSON file into color for copyright text.
                    STVCopyrightInfo.setTextColor(Color.rgb(Integer.parseInt(red),Integer.parseInt(green),Integer.parseInt(blue)));

                    copyrightLink = copyLink;

                    bannerAndNavContainer.addView(STVCopyrightInfo);

                } // end else

            } else if (STVCopyrightInfo != null) {
                // If either string is empty, hide the copyright label
                STVCopyrightInfo.setVisibility(View.GONE);
            }
    }

    /**
     * Decides how the page on screen is brought up to date. On page 0 with GPS "YES" and no
     * location yet, a lookup is started if permission is held, else the page fetches by itself.
     * Any other page fetches once its refresh interval has elapsed. Every remaining case, and any
     * exception, only redraws the wallpaper and caption.
     */
    public void tryWeatherFetch(String debug) {

        try {

            WeatherViewFragment main = (WeatherViewFragment) pagerAdapter.getFragmentAt(viewPager.getCurrentItem());

            // An index with no data throws, which the catch below handles.
            WeatherDataObject mObj = WeatherDataRepository.getInstance(this).getWeatherDataList().get(viewPager.getCurrentItem());

            if (main != null) {
                if (viewPager.getCurrentItem() == 0 && userSettings.getGpsEnabled().equals("YES")) {
                    //If this is the first page, and the user has GPS enabled, then we must determine
                    //if the weather for THIS location, as ascertained from the users GPS has been fetched.

                        if (!locationReceived) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                                        != PackageManager.PERMISSION_GRANTED) {

                                    // Without the location permission the page is left to fetch by
                                    // itself.
                                    main.tryWeatherFetch("home");

                                } else {
                                    //permission previously granted. Continue to lookup the location and fetch the weather.

                                    gpsReturnTrace = FirebasePerformance.getInstance().newTrace("GPS_RETURN");

                                    gpsReturnTrace.start();

                                    // The result arrives in locationCallback, which fetches for
                                    // page 0 or redraws its wallpaper.
                                    locationFinder.start(locationCallback);

                                    main.showFetchSpinner();

                                }
                            } else {
                                //pre-marshmallow permissions are implied when the requested permissions
                                // are present in the AndroidManifest file. Continue to lookup the location and fetch the weather.
                                gpsReturnTrace = FirebasePerformance.getInstance().newTrace("GPS_RETURN");

                                gpsReturnTrace.start();

                                locationFinder.start(locationCallback);

                                main.showFetchSpinner();

                            }
                        } else {
                            updateWallpaper(false, viewPager.getCurrentItem(),"HomeActivity - tryWeatherFetch - no fetch A:"+debug);
                        }
                    }else if(mObj.refreshTimeElapsed(userSettings.refreshInterval)) {
                        main.tryWeatherFetch("home");
                    }else {
                    updateWallpaper(false, viewPager.getCurrentItem(),"HomeActivity - tryWeatherFetch - no fetch B:"+debug);
                }

            }else {
                updateWallpaper(false, viewPager.getCurrentItem(),"HomeActivity - tryWeatherFetch - no fetch C:"+debug);
            }

        } catch (Exception e) {
            updateWallpaper(false, viewPager.getCurrentItem(),"HomeActivity - tryWeatherFetch - no fetch D:"+debug);
            // Code 62 goes into the error title.
            showError(R.string.error_general_title, R.string.error_general, Toast.LENGTH_SHORT, 62, HomeActivity.this);

            CrashReporter.recordException(e);
        }

    }

    /**
     * Acts only for the page on screen: it clears and rebuilds the caption, shows the page's
     * spinner and starts a new WallpaperLoader. force becomes the loader's first-run flag, which
     * always picks a random image.
     */
    public void updateWallpaper(boolean force, int pageIndex, String debug) {

        if (pageIndex == viewPager.getCurrentItem()) {


            WeatherDataObject dat = WeatherDataRepository.getInstance(getApplicationContext()).getWeatherDataList().get(pageIndex);

            captionTextView.setText("");

            captionTitleView.setText("");

            // The caption's forecast is today's, in the units the pages show now.
            if (dat.getDaysArray() != null && !dat.getDaysArray().isEmpty()) {
                // Skipped when the page has no forecast days, so the caption keeps whatever the
                // data already holds.
                ProviderFormat.setCaptionText(this, dat);
            }
            showCaption(dat.getCaptionTitle(), dat.getCaption(), pageIndex);

            WeatherViewFragment frag = (WeatherViewFragment)  pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
            if(frag!=null){ frag.showFetchSpinner(); }

            if (wallpaperLoader != null) {
                if (wallpaperLoader.getStatus() == AsyncTask.Status.RUNNING || wallpaperLoader.getStatus() == AsyncTask.Status.PENDING) {
                    // AsyncTask calls onCancelled instead of onPostExecute for a cancelled task,
                    // so the old loader's result is never applied.
                    wallpaperLoader.cancel(true);
                    wallpaperLoader = null;
                }
            }
            wallpaperLoader = new WallpaperLoader(getApplicationContext(), pageIndex,debug, force, viewPager.getCurrentItem());

            wallpaperLoader.execute("");

        }

    }

    /**
     * Sends the user's current attributes and device information to DynamoDB and Firestore.
     */
    public void saveUserData() {
        // AWS DynamoDB
        //---------------------------------------------
        try {
            // Builds a fresh DynamoDB record from the current state on each call; the Firestore
            // record below is built the same way in its own try, so a failure in one does not stop
            // the other.
            DDBUser user = new DDBUser();

            user.setUserId(getAppUserId());

            long createdAt = AppPrefs.getCreatedAt(this);
            if (createdAt > 0)
            {
                // Creation time is stored in milliseconds and sent to DynamoDB in seconds.
                user.setCreatedAtTimestamp(createdAt/1000);
                user.setCreatedAtDate(AppPrefs.getCreatedAtDate(this));
            }

            // prep widget installs
            long freeClicks = AppPrefs.getLongPref(this, "FREE_WIDGET_CLICK_COUNT");
            long freeInstall = AppPrefs.getLongPref(this, "FREE_WIDGET_INSTALL_TIME");
            long premiumClicks = AppPrefs.getLongPref(this, "PREMIUM_WIDGET_CLICK_COUNT");
            long premiumInstall = AppPrefs.getLongPref(this, "PREMIUM_WIDGET_INSTALL_TIME");

            user.setClickCountFreeWidget(freeClicks);
            user.setClickCountPremiumWidget(premiumClicks);
            user.setInstallTimeFreeWidget(freeInstall);
            user.setInstallTimePremiumWidget(premiumInstall);

            user.setFreeWidgetSessionCount(freeWidgetSessionCount);
            user.setPremiumWidgetSessionCount(premiumWidgetSessionCount);

            user.setFreeApiArray(AppPrefs.getFreeApiArray(this));
            user.setPremiumApiArray(AppPrefs.getPremiumApiArray(this));
            user.setFreeApiFailArray(AppPrefs.getFreeApiFailArray(this));

            user.setInstallVersion(AppPrefs.getInstallVersion(this));
            user.setAppKey("grumpy");
            user.setAdIdType("AAID");
            user.setCountry(HomeActivity.this.getResources().getConfiguration().locale.getCountry());
            user.setLegacy(isLegacyUser);
            user.setSubExperimentName(AppPrefs.getSubExperimentName(this));

            // The advertising id goes only with data consent, and is "" if the fetcher thread has
            // not finished.
            if(AppPrefs.hasDataConsent(this)) {
                user.setAdvertisingId(advertisingId);
            }
            user.setTimeZone(TimeZone.getDefault().getDisplayName(Locale.US));

            user.setDevice(Build.MODEL);

            user.setManufacturer(Build.MANUFACTURER);

            user.setLanguage(Locale.getDefault().getLanguage());

            // Legacy banner counts are sent only for legacy users with at least one banner.
            if (userSettings.getBannerAdCount() > 0 && isLegacyUser) {
                user.setLegacyBannerAds(userSettings.getBannerAdCount());
            }

            user.setSessions(sessionCount);

            user.setUpdatedAtDate(Calendar.getInstance().getTime());

            user.setUpdatedAtTimestamp(System.currentTimeMillis() / 1000);

            if (user.getAdBlockerActive()) {
                user.setAdBlockerActive(false);
            }

            if (advertisingId != null){
                if (!user.getAdvertisingId().equals(advertisingId) && AppPrefs.hasDataConsent(this)) {
                    user.setAdvertisingId(advertisingId);
                }
            }

            user.setOSVersion(Build.VERSION.RELEASE);

            int build = 0;
            String version = "";
            try {
                // Build 0 and version "" are sent if the package lookup fails.
                build = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            } catch (Exception ex) {
                CrashReporter.recordException(ex);
            }

            user.setCurrentVersion(version);

            user.setAppBuild(build);

            if (oneSignalUserId != null && !oneSignalUserId.equals("")) {
                user.setOneSignalUID(oneSignalUserId);
            }

            if (pushTags != null)
                user.setPushTags(pushTags.toString());

            if (pushToken != null){
                user.setPushToken(pushToken);
            }

            // Coordinates are sent only with GPS on, data consent, and values different from
            // onCreate's defaults.
            if (userSettings.getGpsEnabled().equals("YES") && (userSettings.getLastLat() != -53.54030739) &&
                    (userSettings.getLastLng() != -7.734375 && AppPrefs.hasDataConsent(this))) {
                if (user.getLatitude() != userSettings.getLastLat()) {
                    user.setLatitude(userSettings.getLastLat());
                }
                if (user.getLongitude() != userSettings.getLastLng()) {
                    user.setLongitude(userSettings.getLastLng());
                }
            }

            // Ad counters are sent only when nonzero and the user is not ad-free.
            if (userSettings.getBannerAdCount() != 0 && !AppPrefs.isAdFree(this)) {
                user.setBannerAds(userSettings.getBannerAdCount());
            }

            if (userSettings.getInterstitialAdCount() != 0 && !AppPrefs.isAdFree(this)) {
                user.setInterstitialAds(userSettings.getInterstitialAdCount());
            }

            if (userSettings.getNativeAdCount() != 0 && !AppPrefs.isAdFree(this)) {
                user.setNativeAds(userSettings.getNativeAdCount());
            }

            if (userSettings.getNativeAdCountB() != 0 && !AppPrefs.isAdFree(this)) {
                user.setNativeAdsB(userSettings.getNativeAdCountB());
            }

            // rateSent flips here and is persisted as "rate_sent" by saveSettings, so the rating
            // goes out once.
            if (rateStatus.equals("rated") && !rateSent) {
                user.setRateDate(Calendar.getInstance().getTime());
                user.setRateValue(rateValue);
                rateSent = true;
            }

            // DynamoDB receives the stored timestamp strings as they are.
            if(!AppPrefs.getDataOptInTimestamp(this).isEmpty()) {
                user.setDataAgreementOptInTimestamp_v1(AppPrefs.getDataOptInTimestamp(this));
            }
            if(!AppPrefs.getDataOptOutTimestamp(this).isEmpty()) {
                user.setDataAgreementOptOutTimestamp_v1(AppPrefs.getDataOptOutTimestamp(this));
            }

            user.setIsBetaTester(AppPrefs.isBetaTester(this));

            user.save(activityContext);

        } catch (Exception ex) {
            CrashReporter.recordException(ex);
        }
        //------------------------------------------------
        // AWS DynamoDB End

        // Google Firestore Database
        //--------------------------------------------------
        try {
            FIRBUser user = new FIRBUser();

            user.setUserId(getAppUserId());

            long createdAt = AppPrefs.getCreatedAt(this);
            if (createdAt > 0)
            {
                // Firestore takes the stored milliseconds directly as a Timestamp.
                user.setCreatedAtTimestamp(new Timestamp(createdAt));
                user.setCreatedAtDate(AppPrefs.getCreatedAtDate(this));
            }

            // prep widget installs
            long freeClicks = AppPrefs.getLongPref(this, "FREE_WIDGET_CLICK_COUNT");
            long freeInstall = AppPrefs.getLongPref(this, "FREE_WIDGET_INSTALL_TIME");
            long premiumClicks = AppPrefs.getLongPref(this, "PREMIUM_WIDGET_CLICK_COUNT");
            long premiumInstall = AppPrefs.getLongPref(this, "PREMIUM_WIDGET_INSTALL_TIME");

            user.setClickCountFreeWidget(freeClicks);
            user.setClickCountPremiumWidget(premiumClicks);
            // A zero install time is left out for Firestore, while DynamoDB receives the 0.
            if(freeInstall != 0)
            {
                user.setInstallTimeFreeWidget(new Timestamp(freeInstall));
            }
            if(premiumInstall != 0)
            {
                user.setInstallTimePremiumWidget(new Timestamp(premiumInstall));
            }
            user.setFreeWidgetSessionCount(freeWidgetSessionCount);
            user.setPremiumWidgetSessionCount(premiumWidgetSessionCount);

            user.setFreeApiArray(AppUtils.toApiList(AppPrefs.getFreeApiArray(this)));
            user.setPremiumApiArray(AppUtils.toApiList(AppPrefs.getPremiumApiArray(this)));
            user.setFreeApiFailArray(AppUtils.toApiList(AppPrefs.getFreeApiFailArray(this)));

            user.setInstallVersion(AppPrefs.getInstallVersion(this));
            user.setAppKey("grumpy");
            user.setAdIdType("AAID");
            user.setCountry(HomeActivity.this.getResources().getConfiguration().locale.getCountry());
            if(AppPrefs.hasDataConsent(this)) {
                user.setAdvertisingId(advertisingId);
            }
            user.setTimeZone(TimeZone.getDefault().getDisplayName(Locale.US));

            user.setDevice(Build.MODEL);

            user.setManufacturer(Build.MANUFACTURER);

            user.setLanguage(Locale.getDefault().getLanguage());

            user.setSessions(sessionCount);

            user.setUpdatedAtDate(Calendar.getInstance().getTime());

            user.setUpdatedAtTimestamp(new Timestamp(System.currentTimeMillis()));

            if (advertisingId != null) {
                if (!user.getAdvertisingId().equals(advertisingId) && AppPrefs.hasDataConsent(this)) {
                    user.setAdvertisingId(advertisingId);
                }
            }

            user.setOSVersion(Build.VERSION.RELEASE);

            int build = 0;
            String version = "";
            try {
                build = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            } catch (Exception ex) {
                CrashReporter.recordException(ex);
            }

            user.setCurrentVersion(version);

            user.setAppBuild(build);

            if (oneSignalUserId != null && !oneSignalUserId.equals("")) {
                user.setOneSignalUID(oneSignalUserId);
            }

            if (pushTags != null) {
                user.setPushTags(pushTags.toString());
            }

            if (pushToken != null){
                user.setPushToken(pushToken);
            }

            if (userSettings.getGpsEnabled().equals("YES") && (userSettings.getLastLat() != -53.54030739) &&
                    (userSettings.getLastLng() != -7.734375 && AppPrefs.hasDataConsent(this))) {
                if (user.getLatitude() != userSettings.getLastLat()) {
                    user.setLatitude(userSettings.getLastLat());
                }
                if (user.getLongitude() != userSettings.getLastLng()) {
                    user.setLongitude(userSettings.getLastLng());
                }
            }

            if (userSettings.getBannerAdCount() != 0 && !AppPrefs.isAdFree(this)) {
                user.setBannerAds(userSettings.getBannerAdCount());
            }

            if (userSettings.getInterstitialAdCount() != 0 && !AppPrefs.isAdFree(this)) {
                user.setInterstitialAds(userSettings.getInterstitialAdCount());
            }

            if (userSettings.getNativeAdCount() != 0 && !AppPrefs.isAdFree(this)) {
                user.setNativeAds(userSettings.getNativeAdCount());
            }

            if (userSettings.getNativeAdCountB() != 0 && !AppPrefs.isAdFree(this)) {
                user.setNativeAdsB(userSettings.getNativeAdCountB());
            }

            // Opt-in and opt-out values must be numeric strings here, in seconds. A non-numeric one
            // throws, and the rest of the Firestore save is skipped.
            if(!AppPrefs.getDataOptInTimestamp(this).isEmpty()) {
                user.setDataAgreementOptInTimestamp_v1(new Timestamp(Long.parseLong(AppPrefs.getDataOptInTimestamp(this)) * 1000));
            }

            if(!AppPrefs.getDataOptOutTimestamp(this).isEmpty()) {
                user.setDataAgreementOptOutTimestamp_v1(new Timestamp(Long.parseLong(AppPrefs.getDataOptOutTimestamp(this)) * 1000));
            }

            user.setIsBetaTester(AppPrefs.isBetaTester(this));

            user.save(activityContext);

        } catch (Exception ex) {
            CrashReporter.recordException(ex);
        }
    }

    /**
     * Hide the 'My Themes' button and show the theme store button only when ads are not removed.
     */
    public void updateNavigationButtons() {
        // Weight sum 3 or 4 matches the number of visible buttons, so the remaining buttons spread
        // to fill the bar.
        myThemesContainer.setVisibility(View.GONE);
        if (AppPrefs.isAdFree(this)) {
            themeStoreButton.setVisibility(View.GONE);
            navButtonsContainer.setWeightSum(3);
        } else {
            themeStoreButton.setVisibility(View.VISIBLE);
            navButtonsContainer.setWeightSum(4);
        }
    }

    /**
     * Hide the my themes badge.
     */
    public void updateThemeStoreBadge(int themeKey) {
        // Hides the badge whatever the key.
        AppCompatTextView mthemesCount;
            mthemesCount = findViewById(R.id.mythemes_badge);
            mthemesCount.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        // With more than one entry only the top fragment is popped; otherwise the default handling
        // pops a single remaining entry or, with none, closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Also stops the current page's scroll view; a page that becomes current later keeps its own
     * scroll state. The my-themes button is not touched.
     */
    public void disableNavigation() {
        viewPager.setPagingEnabled(false);

        settingsButton.setEnabled(false);
        themeStoreButton.setEnabled(false);
        shareButton.setEnabled(false);
        melroMexButton.setEnabled(false);

        WeatherViewFragment wf = (WeatherViewFragment) pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
        if (wf != null) wf.mainScrollView.setScrollingEnabled(false);
    }

    public void enableNavigation() {
        viewPager.setPagingEnabled(true);

        settingsButton.setEnabled(true);
        themeStoreButton.setEnabled(true);
        shareButton.setEnabled(true);
        melroMexButton.setEnabled(true);

        WeatherViewFragment wf = (WeatherViewFragment) pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
        if (wf != null) wf.mainScrollView.setScrollingEnabled(true);
    }

    /**
     * Maps a provider icon name to a condition key of the theme image map; e.g. "chancetstorms"
     * gives "Rain", not "Thunderstorm". A null name throws NullPointerException from the switch.
     */
    String mapConditionIcon(String conditionIcon) {
        String mValue = "Clear";
        switch (conditionIcon) {
            case "flurries":
            case "chanceflurries":
            case "chancesleet":
            case "snow":
            case "sleet":
            case "chancesnow":
                mValue = "Snow";
                break;
            case "sunny":
            case "clear":
                mValue = "Clear";
                break;
            case "cloudy":
            case "fog":
            case "hazy":
                mValue = "Cloudy";
                break;
            case "mostlycloudy":
                mValue = "Mostly Cloudy";
                break;
            case "tstorms":
                mValue = "Thunderstorm";
                break;
            case "chancetstorms":
            case "rain":
            case "chancerain":
                mValue = "Rain";
                break;
            default:
                CrashReporter.recordException(new Exception(" Unable to map conditionicon->" + conditionIcon));
                // unmapped icons are shown as partly cloudy
            case "unknown":
            case "mostlysunny":
            case "partlycloudy":
                mValue = "Partly Cloudy";
                break;
        }

        return mValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the share chooser from onShareClicked: the share-only watermark is
        // hidden, and the nav bar and banner return only when no fragment is on the back stack.
        if (requestCode == 1) {
            this.watermarkContainer.setVisibility(View.GONE);
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                this.showNavigationBar();
                this.showBannerAd();
            }
            this.enableNavigation();

            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {

                    // Every extra of the result is logged for debugging.
                    Iterator<String> iterator = bundle.keySet().iterator();
                    Log.e(HomeActivity.class.getSimpleName(), "Dumping Intent start");

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Log.e(HomeActivity.class.getSimpleName(), "[" + key + "=" + bundle.get(key) + "]");
                    }

                    Log.e(HomeActivity.class.getSimpleName(), "Dumping Intent end");
                }
            }

            if (resultCode == RESULT_OK) {
                //user shared the file
                firebaseAnalytics.logEvent("share_complete", null);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @AddTrace(name = "ONCREATE")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Order matters below: setTheme and the window flags come before setContentView, views are
        // found after it, and settings are loaded before the GPS and pager setup that read them.
        final Trace onCreateTrace = FirebasePerformance.startTrace("ONCREATE");

        super.onCreate(savedInstanceState);
        boolean firstRun = true;

        try {
            // One-time removal of stale map data files
            SharedPreferences fixPrefs = getSharedPreferences("google_bug_154855417", MODE_PRIVATE);
            // The "fixed2" flag makes the deletions run once per install.
            if (!fixPrefs.contains("fixed2")) {
                File zoomTables = new File(this.getFilesDir(), "ZoomTables.data");
                File savedClientParams = new File(this.getFilesDir(), "SavedClientParameters.data.cs");
                File controlledParams = new File(this.getFilesDir(), "DATA_ServerControlledParametersManager.data." + getBaseContext().getPackageName());
                File controlledParamsV1 = new File(this.getFilesDir(), "DATA_ServerControlledParametersManager.data.v1." + getBaseContext().getPackageName());

                zoomTables.delete();
                savedClientParams.delete();
                controlledParams.delete();
                controlledParamsV1.delete();

                fixPrefs.edit().putBoolean("fixed2", true).apply();
            }
        }catch (Exception e){
            CrashReporter.recordException(e);
        }

        // The same receiver is registered once per action, so each of the five actions reaches it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("update-theme-store-badge"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("remove-banner-ad"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("update-wallpaper"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("reload_weather_data_all_indexes"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("show_refresh"));

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        interstitialAdUnitId = getResources().getString(R.string.interstitial_id);

        FirebaseCrashlytics.getInstance().setUserId(getAppUserId());

        facebookLogger = AppEventsLogger.newLogger(this);

        try {
            CrashReporter.setCrashKey("Locale", Locale.getDefault().getDisplayCountry() + "_" + Locale.getDefault().getDisplayLanguage());
        } catch(Exception ex)
        {
            CrashReporter.recordException(ex);
        }

        // The theme must be set before setContentView inflates the views.
        setTheme(R.style.AppBaseTheme);

        isFirstLaunch = true; //This flag will tell the fragments this is the first launch

        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        captionTitleAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_in);
        captionTextAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_in);

        captionTextView = findViewById(R.id.caption_text);

        captionTitleView = findViewById(R.id.caption_title);

        captionContainer = findViewById(R.id.caption_container);

        captionTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/verdanaprocond.ttf"));

        captionTitleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/monsterratregular.ttf"));

        // AdvertisingIdClient must not be called on the main thread, so the id is fetched on its
        // own thread.
        new Thread(new AdvertisingIdFetcher()).start();

        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenHeight = metrics.heightPixels;

        densityDpi = metrics.densityDpi;

        // Obtain the Firebase Analytics instance
        //---------------------------------------------
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // With data consent the analytics, messaging and Facebook SDKs are switched on; without it
        // they and Crashlytics collection are switched off.
        if (AppPrefs.hasDataConsent(this)) {
            OneSignal.provideUserConsent(true);
            getApplicationContext();

            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withCaptureUncaughtExceptions(false)
                    .withContinueSessionMillis(10)
                    .build(this, "YOUR_FLURRY_API_KEY");
            try {
                FlurryAgent.setVersionName(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            }
            catch(Exception ex)
            {
                CrashReporter.recordException(ex);
            }
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            firebaseAnalytics.setUserProperty("allow_personalized_ads", "true");
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();

        } else {
            OneSignal.provideUserConsent(false);
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
            firebaseAnalytics.setAnalyticsCollectionEnabled(false);
            FirebaseMessaging.getInstance().setAutoInitEnabled(false);
            firebaseAnalytics.setUserProperty("allow_personalized_ads", "false");
            FacebookSdk.setAutoLogAppEventsEnabled(false);
            FacebookSdk.setAdvertiserIDCollectionEnabled(false);
            FacebookSdk.setAutoInitEnabled(false);
        }

        OneSignal.idsAvailable(new OneSignalIdsListener(this));

        OneSignal.getTags(new OneSignalTagsListener(this));

        // Settings are loaded from preferences with defaults: metric unless the locale is US, GPS
        // "NOT_SET", and fixed coordinates and wallpaper when none are saved.
        userSettings = UserSettings.getInstance(this);

        userSettingsPrefs = getSharedPreferences("user_settings", Context.MODE_PRIVATE);
        boolean isUsingMilesCountry = Locale.getDefault().getISO3Country().equals("USA") || Locale.getDefault().getCountry().equals("US");
        this.userSettings.setMetric(userSettingsPrefs.getBoolean("metric_system", !isUsingMilesCountry));
        this.userSettings.setGpsEnabled(userSettingsPrefs.getString("gps_enabled", "NOT_SET"));
        this.userSettings.setLastLat(Double.parseDouble(userSettingsPrefs.getString("last_lat", "-53.54030739")));
        this.userSettings.setLastLng(Double.parseDouble(userSettingsPrefs.getString("last_lng", "-7.734375")));
        this.userSettings.setLastWallpaper(userSettingsPrefs.getString("last_wallpaper", "01_13_02_partly_cloudy_day.jpg"));
        this.userSettings.setDataScrolled(userSettingsPrefs.getBoolean("data_scrolled", false));
        this.userSettings.setMyThemesViewed(userSettingsPrefs.getBoolean("my_themes_viewed", false));
        this.userSettings.setThemeStoreViewed(userSettingsPrefs.getBoolean("theme_store_viewed", false));
        userSettingsPrefs.getBoolean("viral_loop_completed", false);
        this.userSettings.setRatedAtCount(userSettingsPrefs.getLong("rated_at_count", 0));
        this.userSettings.setBannerAdCount(userSettingsPrefs.getInt("banner_ad_count", 0));
        this.userSettings.setInterstitialAdCount(userSettingsPrefs.getInt("interstitial_ad_count", 0));
        this.userSettings.setNativeAdCount(userSettingsPrefs.getInt("native_ad_count", 0));
        this.userSettings.setNativeAdCountB(userSettingsPrefs.getInt("native_ad_count_b", 0));
        this.userSettings.setKochavaBannerAdCount(userSettingsPrefs.getInt("kochava_banner_ad_count", 0));
        this.userSettings.setPushUpdates(userSettingsPrefs.getBoolean("push_updates", true));
        this.userSettings.setRunCount(userSettingsPrefs.getInt("run_count", 0));
        this.userSettings.setParseInterval(userSettingsPrefs.getInt("parse_interval", 3));
        this.userSettings.setKochavaAttributionSent(userSettingsPrefs.getBoolean("kochava_attribution_sent", false));
        this.userSettings.setEnteredStore(userSettingsPrefs.getBoolean("entered_store", false));
        this.userSettings.setEnteredThemes(userSettingsPrefs.getBoolean("entered_themes", false));
        sessionCount = userSettingsPrefs.getInt("session_count", 0);
        freeWidgetSessionCount = userSettingsPrefs.getInt("session_count_free", 0);
        premiumWidgetSessionCount = userSettingsPrefs.getInt("session_count_premium", 0);
        rateSent = userSettingsPrefs.getBoolean("rate_sent",false);

        /* store green badge */
        AppCompatTextView mthemesCount = findViewById(R.id.mythemes_badge);

        mthemesCount.setVisibility(View.GONE);

        // If the package lookup fails, 0 is used, and no prior code is below 0, so the migrations
        // below are skipped.
        int thisVersionCode = 0;
        try {
            thisVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            CrashReporter.recordException(ex);
        }

        // The first launch records the version code; later launches run every migration whose
        // threshold the prior code is at or below, e.g. prior code 20 runs the steps for 29, 128
        // and 157.
        if (userSettingsPrefs.getBoolean("my_first_time", true) == true) {
            userSettingsPrefs.edit().putBoolean("my_first_time", false).apply();
            userSettingsPrefs.edit().putInt("app_version_code", thisVersionCode).apply();
            AppPrefs.setInstallVersion(this, "5.3.4");
        } else {
            //Check for update

            int priorVersionCode = this.userSettingsPrefs.getInt("app_version_code", 0);

            if (priorVersionCode < thisVersionCode) {

                if (priorVersionCode <= 13) {
                    // fixes incorrect localized image resources
                    String language = Locale.getDefault().getLanguage().toLowerCase();

                    // Copies the default data file to a language-specific name for Korean and
                    // Japanese devices.
                    if (language.equals("ko") || language.equals("ja")) {
                        try {
                            File defaultDataFile = getFileStreamPath("default_weather_data.json");
                            if (defaultDataFile.exists()) {

                                File defaultLocal = getFileStreamPath("default_weather_data_" + Locale.getDefault().getLanguage() + ".json");
                                InputStream in = new FileInputStream(defaultDataFile);
                                OutputStream out = new FileOutputStream(defaultLocal);

                                // Copy the bits from instream to outstream
                                byte[] buf = new byte[1024];
                                int len;
                                // read returns -1 at end of file, ending the copy.
                                while ((len = in.read(buf)) > 0) {
                                    out.write(buf, 0, len);
                                }
                                in.close();
                                out.close();
                            }

                        } catch (Exception ex) {
                            CrashReporter.recordException(ex);
                        }
                    }
                }

                if (priorVersionCode <=14) {
                    isLegacyUser = true;
                    saveUserData();
                    try {
                        this.userSettings.setPushUpdates(true);
                        JSONObject tagObject = new JSONObject();
                        tagObject.put("AppUpdates", true);
                        OneSignal.sendTags(tagObject);
                    } catch (Exception ex) {
                        CrashReporter.recordException(ex);
                    }
                }
                // Renames a language file back to the default name; the Japanese file wins when
                // both exist.
                if (priorVersionCode <= 29) {
                    File ja = getFileStreamPath("default_weather_data_ja.json");
                    File ko = getFileStreamPath("default_weather_data_ko.json");
                    File en = getFileStreamPath("default_weather_data.json");

                    if (ja.exists()) {
                        ja.renameTo(en);
                    } else if (ko.exists()) {
                        ko.renameTo(en);
                    }

                }
                // The ads-removed flag is set from the old "alFactor" preference: true only if it
                // equals the hash of "false". The default "true" is not hex, so it never matches,
                // and no stored value means false.
                if (priorVersionCode<=128){
                    String factor = userSettingsPrefs.getString("alFactor", "true");

                    boolean hasFactor;

                    try {
                        hasFactor = factor.equals(HomeActivity.hashWithSalt("false"));
                    } catch (Exception ex) {
                        // Duration 1 is Toast.LENGTH_LONG; the activity is not visible yet, so the
                        // toast is only built.
                        showError(
                                R.string.error_encryption_title,
                                R.string.error_encryption,
                                1, 44, HomeActivity.this);

                        CrashReporter.recordException(ex);
                        hasFactor = false;
                    }

                    AppPrefs.putBoolean(this, "is_ads_removed", hasFactor);
                }



                if(priorVersionCode <= 157) {
                    try {
                        LegacyMigrationTask legacyRunnable = new LegacyMigrationTask(this);
                        new Thread(legacyRunnable).start();
                    } catch (Exception ex)
                    {
                        CrashReporter.recordException(ex);
                    }
                }

                new Thread(new AdvertisingIdFetcher()).start();

                // Saved after the migrations, so each runs once per upgrade.
                this.userSettingsPrefs.edit().putInt("app_version_code", thisVersionCode).apply();
                AppPrefs.setInstallVersion(this, "5.3.4");

                // Theme configs are refreshed after every upgrade.
                ThemeConfigStore.getInstance(HomeActivity.this).refreshThemes();
            }
            firstRun = false;
        }

        if (firstRun) {
            this.isFirstRun = true;
            try {
                JSONObject tagObject = new JSONObject();
                tagObject.put("AppUpdates", true);
                OneSignal.sendTags(tagObject);
            } catch (Exception ex) {
                CrashReporter.recordException(ex);
                ex.getMessage();
            }

            try {
                // Creation time in milliseconds, read later by the retention events and by
                // saveUserData.
                AppPrefs.setCreatedAt(this, System.currentTimeMillis());
                AppPrefs.setFirstVersionName(this, getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                // Saving now sends the first user record; the advertising id thread started above
                // may not have finished yet.
                saveUserData();

                new Thread(new ConfigSyncRunnable(this)).start();
            } catch (Exception ex) {
                CrashReporter.recordException(ex);
            }

            // The first launch stores "not set"; onLocation truncates coordinates when the value
            // is "no".
            String age_check = this.userSettingsPrefs.getString("age_check_value", "");
            if (age_check.isEmpty()) {
                SharedPreferences.Editor editWriter = this.userSettingsPrefs.edit();
                editWriter.putString("age_check_value", "not set");
                editWriter.apply();
            } else {
                Bundle ageBundle = new Bundle();
                ageBundle.putString("result", age_check);
                firebaseAnalytics.logEvent("age_check", ageBundle);
            }
        }

        if (!getSharedPreferences("apprate_prefs", Context.MODE_PRIVATE).getBoolean("dont_show_again", false)) {
            LinearLayout content = new LinearLayout(this);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView title = new TextView(this);
            title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            title.setGravity(Gravity.CENTER);
            title.setTextAppearance(this.getApplicationContext(), R.style.RatePopUpTitle);
            title.setText(getString(R.string.rate_title));
            content.addView(title);

            FrameLayout imageContainer = new FrameLayout(this);
            imageContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView image = new ImageView(this);
            image.setPadding(0, 0, 0, 0);

            image.setImageResource(R.drawable.image_review_popup);

                FrameLayout.LayoutParams image_param = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                image_param.setMargins(0, 0,0,0);
                image.setLayoutParams(image_param);
            imageContainer.addView(image);

            TextView message = new TextView(this);

            FrameLayout.LayoutParams message_param = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            message_param.setMargins(0, 0,0,5);
            message.setLayoutParams(message_param);
            message.setTextAppearance(this.getApplicationContext(), R.style.RatePopUpMessage);
            message.setGravity(Gravity.CENTER);
            message_param.gravity = Gravity.BOTTOM;
            message.setText(getString(R.string.rate_message));
            imageContainer.addView(message);

            content.addView(imageContainer);

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                    .setCustomTitle(content)
                    .setPositiveButton(getString(R.string.rate_yes), null)
                    .setNegativeButton(getString(R.string.rate_no), null)
                    .setNeutralButton(getString(R.string.rate_later), null);

            AppRater appRate = new AppRater(this);

            appRate.setCustomDialog(alertBuilder);

            // The prompt waits for 6 days and 4 launches, and is not shown after a crash.
            appRate.setDaysUntilPrompt(6);

            appRate.setLaunchesUntilPrompt(4);

            appRate.setShowAfterCrash(false);

            appRate.setOnClickListener((dialog, which) -> {
                // The neutral "later" button leaves rateStatus unchanged. rateValue is true only
                // for the positive button, and saveUserData sends it once, guarded by rateSent.
                if (which == DialogInterface.BUTTON_POSITIVE || which == DialogInterface.BUTTON_NEGATIVE) {
                    rateValue = which == DialogInterface.BUTTON_POSITIVE;
                    rateStatus = "rated";
                }
            });

            appRate.init();
        }

        // Loads the theme config before the first WallpaperLoader needs it.
        ThemeConfigStore.getInstance(this).getThemeConfig();

        locationFinder = new GPSTracker(HomeActivity.this);

        locationCallback = new GPSTracker.GpsListener() {
            @Override
            public void onLocation(Location location) {
                // A null location is handled as a timeout.
                if (location == null) {
                    onTimeout();
                    return;
                }
                locationReceived = true;

                if (gpsReturnTrace != null) {
                    gpsReturnTrace.stop();

                    gpsReturnTrace = null;
                }

                AppPrefs.hasDataConsent(HomeActivity.this);

                double longOrig = location.getLongitude();
                double latOrig = location.getLatitude();

                try {
                    CrashReporter.setCrashKey("Lat_Lon", String.format("%f,%f", latOrig, longOrig));
                } catch (Exception e){
                    CrashReporter.recordException(e);
                }
                try {
                    String ageValue = HomeActivity.this.userSettingsPrefs.getString("age_check_value", "not set");
                    // "###.##" with US symbols keeps a dot as the separator so parseDouble can
                    // read it back, e.g. 51.507351 becomes 51.51; a locale with a decimal comma
                    // would give text parseDouble rejects.
                    if (ageValue.equals("no")) {
                        // Truncate user's precise location
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
                        DecimalFormat twoDForm = new DecimalFormat("###.##", symbols);
                        longOrig = Double.parseDouble(twoDForm.format(longOrig));
                        latOrig = Double.parseDouble(twoDForm.format(latOrig));
                    }
                }
                catch (Exception e)
                {
                    CrashReporter.recordException(e);
                }

                if (AppPrefs.hasDataConsent(HomeActivity.this)) {
                        FlurryAgent.setLocation( (float) latOrig, (float) longOrig);
                }

                WeatherViewFragment main = (WeatherViewFragment) pagerAdapter.getFragmentAt(0);

                if(main!=null){
                    main.updateViews();
                }

                try {

                    WeatherDataObject firstPageData = WeatherDataRepository.getInstance(getApplicationContext()).getWeatherDataList().get(0);
                    float[] difference = new float[1];
                    // Distance in metres from the last saved position, which stays at the default
                    // until a fetch here updates it.
                    Location.distanceBetween(userSettings.getLastLat(), userSettings.getLastLng(), latOrig, longOrig, difference);

                    // A move of over 5000 m fetches even if the data is fresh, e.g. 6 km fetches
                    // at once; otherwise page 0 only redraws if it is on screen.
                    if (firstPageData.refreshTimeElapsed(userSettings.refreshInterval) || difference[0] > 5000.0F) {
                        if (main != null) {
                            main.fetchWeatherAt(latOrig, longOrig);
                            // Later fixes are measured from the location fetched here.
                            userSettings.setLastLat(latOrig);
                            userSettings.setLastLng(longOrig);
                        }

                    } else if (viewPager.getCurrentItem() == 0) {
                        updateWallpaper(false, viewPager.getCurrentItem(),"HomeActivityonUpdateLocation- no weather fetch");
                        if (main != null) {
                            main.updateViews();
                        }
                    }

                } catch (Exception e) {
                    CrashReporter.recordException(e);
                }
            }

            /**
             * No location came: the first page keeps its data and its wallpaper is redrawn.
             */
            @Override
            public void onTimeout() {
                if (gpsReturnTrace != null) {
                    gpsReturnTrace.stop();
                    gpsReturnTrace = null;
                }
                WeatherViewFragment main = (WeatherViewFragment) pagerAdapter.getFragmentAt(0);
                if (main != null) {
                    main.hideFetchSpinner();
                }
                if (viewPager.getCurrentItem() == 0) {
                    updateWallpaper(false, 0, "HomeActivity - location timeout");
                }
            }
        };

        // First GPS decision: with location services on, a missing permission is requested with
        // code 101, answered in onRequestPermissionsResult; an already granted one, or a system
        // below Android M, sets "YES"; with services off a dialog shows and the setting stays
        // "NOT_SET".
        if (userSettings.getGpsEnabled().equals("NOT_SET")) {
            if (locationFinder != null) {
                if(locationFinder.isLocationEnabled(this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            //Ask for permission
                            String[] perms = new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            };
                            requestPermissions(perms, 101);
                        } else {
                            userSettings.setGpsEnabled("YES");
                        }
                    } else {
                        userSettings.setGpsEnabled("YES");
                    }
                } else {
                    locationFinder.showLocationDisabledDialog(this);
                }
            }
        }

        CrashReporter.setCrashKey("GPS ENABLED", userSettings.getGpsEnabled());

        watermarkContainer = findViewById(R.id.watermark_container);

        navButtonsContainer = findViewById(R.id.nav_buttons_container);

        settingsButton = findViewById(R.id.button_settings);
        settingsButton.setOnClickListener(new SettingsClickListener(this));

        myThemesButton = findViewById(R.id.button_mythemes);
        myThemesButton.setOnClickListener(new MyThemesClickListener(this));

        myThemesContainer = findViewById(R.id.button_mythemes_container);

        themeStoreButton = findViewById(R.id.button_theme_store);
        themeStoreButton.setOnClickListener(new ThemeStoreClickListener(this));

        this.shareButton = findViewById(R.id.button_share);
        this.shareButton.setOnClickListener(this::onShareClicked);

        melroMexButton = findViewById(R.id.button_edit_locations);
        melroMexButton.setOnClickListener(new MelroMexClickListener(this));

        // Buttons get the non-English images for any language other than English.
        if(!Locale.getDefault().getLanguage().equals("en")) {
            settingsButton.setImageResource(R.drawable.button_settings_int);
            themeStoreButton.setImageResource(R.drawable.button_store_int);
            myThemesButton.setImageResource(R.drawable.button_my_themes_int);
            this.shareButton.setImageResource(R.drawable.button_share_int);
            melroMexButton.setImageResource(R.drawable.button_locations_int);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();

        BackgroundFragment frag = (BackgroundFragment) fragmentManager.
                findFragmentById(R.id.backgroundImageViewContainer);

        // After recreation the FragmentManager restores the background fragment, so it is reused
        // rather than added twice.
        if (frag == null) {
            frag = new BackgroundFragment();

            fragmentManager.beginTransaction().add(R.id.
                    backgroundImageViewContainer, frag).commit();
        }

        // The static page index outlives the activity, so it is reset for the new pager.
        currentPage = 0;
        pagerAdapter = new PagerAdapter(fragmentManager);

        viewPager = findViewById(R.id.weather_view_pager);
        viewPager.setOffscreenPageLimit(1);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // When the user selects a different page, we must update the views in the
                // new fragment.
                HomeActivity.this.onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new BackStackListener(HomeActivity.this));

        // show the full screen fragment on the first run
        if (isFirstRun && getSupportFragmentManager().findFragmentById(R.id.fullscreenFragmentViewContainer) == null) {
            hideNavigationBar();
            disableNavigation();  // disable ViewPager
            FullScreenFragment frg = new FullScreenFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.add(R.id.fullscreenFragmentViewContainer, frg, "HomeActivity");
            ft.addToBackStack(null);
            ft.commit();
        }

        Intent intent = getIntent();
        // The premium widget extra is checked first, so it wins if both are present.
        if (intent.hasExtra("is_from_premium_widget")) {
            openWidgetCity(AppPrefs.getPremiumWidgetCity(this), true);
        } else if (intent.hasExtra("is_from_free_widget")) {
            openedFromFreeWidget = true;
            openWidgetCity(AppPrefs.getFreeWidgetCity(this), false);
        }
        // Taken after any widget page change, so the page opened on is the one that fetches during
        // setup.
        initialIndex = viewPager.getCurrentItem();

        handleDeepLink(intent);

        // Taboola is set up only for users who are not ad-free.
        if(!AppPrefs.isAdFree(this)) {
            String publisherId = getString(R.string.taboola_publisher_id);
            Taboola.init(new PublisherInfo(publisherId));
        }

        // Restore in progress
        if(!AppPrefs.getBoolean(HomeActivity.this, "is_revenue_restored", false)) {
            Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {

                @Override
                public void onReceived(@NonNull PurchaserInfo purchaserInfo) {
                    AppPrefs.putBoolean(HomeActivity.this, "is_revenue_restored", true);
                    handlePurchaserInfo(HomeActivity.this, purchaserInfo, true);
                }

                @Override
                public void onError(@NonNull PurchasesError error) {
                    handlePurchasesError(HomeActivity.this, error, true);
                }
            });
            // Normal app flow
        } else {
            Purchases.getSharedInstance().getPurchaserInfo(new ReceivePurchaserInfoListener() {

                @Override
                public void onReceived(@NonNull PurchaserInfo purchaserInfo) {
                    handlePurchaserInfo( HomeActivity.this,purchaserInfo, false);
                }

                @Override
                public void onError(@NonNull PurchasesError error) {
                    handlePurchasesError(HomeActivity.this, error, false);
                }
            });
        }

        // Remote config is fetched only while "is_remote_config_set" is false;
        // RemoteConfigListener receives the result.
        if (!AppPrefs.getBoolean(this, "is_remote_config_set", false)) {
            try {

                final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

                mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config);

                mFirebaseRemoteConfig.fetchAndActivate()
                        .addOnCompleteListener(this, new RemoteConfigListener(this));
            } catch (Exception ex) {
                CrashReporter.recordException(ex);
            }

        }
        onCreateTrace.stop();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver from all five actions, destroys both ad views, cancels the
        // toast, releases the theme config and user settings singletons and clears the static
        // widget flag so a later launch starts fresh.
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.broadcastReceiver);

        if(this.interstitialAd != null){
            this.interstitialAd.destroy();
        }

        if (this.bannerAdView != null) {
            this.bannerAdView.destroy();
        }

        if (errorToast != null) {
            errorToast.cancel();
        }
        try {
            ThemeConfigStore.getInstance(this).clear();
            UserSettings.getInstance(this).release();
        } catch (Exception ex) {
            CrashReporter.recordException(ex);
        }

        openedFromFreeWidget = false;

        finish();
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // Shows only an interstitial whose show was deferred by onResume, and only while the
        // activity is visible.
        if(showInterstitialWhenLoaded && isActivityVisible){
            showInterstitialWhenLoaded = false;
            interstitialAd.show();
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only deep links are handled for a new intent; widget extras are read in onCreate alone.
        super.onNewIntent(intent);

        handleDeepLink(intent);
    }

    public void onShareClicked(View view) {
        // Prepares the screen for sharing: the watermark shows, the banner and nav bar hide,
        // navigation is locked, and after 800 ms, or 1400 ms on low and medium density, the screen
        // is captured and a chooser opened with request code 1, which onActivityResult answers.
        shareStarted = true;
        firebaseAnalytics.logEvent("share_button_pressed", null);

        watermarkContainer.setVisibility(View.VISIBLE);
        if(bannerAdView != null) {
            if (bannerAdView.getVisibility() == View.VISIBLE)
                bannerAdView.setVisibility(View.GONE);
        }
        hideNavigationBar();
        disableNavigation();
        int delay = 800;
        int mDensity = getResources().getDisplayMetrics().densityDpi;
        if (mDensity == DisplayMetrics.DENSITY_LOW || mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            delay = 1400;
        }

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            int sdkInt = Build.VERSION.SDK_INT;

            try {
                ArrayList<Intent> intentList = new ArrayList<>();

                Intent sharingIntent;
                File shareFile = takeScreenshot(HomeActivity.this);
                // The authority must match the FileProvider declared for the app, or getUriForFile
                // throws.
                Uri uri = FileProvider.getUriForFile
                        (this, "com.midavia.grumpycatweather.provider", shareFile);
                // Above Android 9 a single send intent goes through the system chooser.
                if (sdkInt > Build.VERSION_CODES.P) {
                    sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_subject_title));
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject_title));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_body_text));
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sharingIntent.setType("image/*");

                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(Intent.createChooser(sharingIntent, "Share images..."), 1);
                } else {
                    // Build one share intent per target app, leaving out Dropbox
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");

                    PackageManager manager = getPackageManager();
                    // Every app that takes a send of an image gets its own intent, except the one
                    // excluded package.
                    List<ResolveInfo> resInfo = manager.queryIntentActivities(shareIntent, 0);
                    for (int j = 0; j < resInfo.size(); j++) {
                        ResolveInfo ri = resInfo.get(j);
                        String packageName = ri.activityInfo.packageName;
                        if (!packageName.equalsIgnoreCase("com.dropbox.android")) {
                            String name = ri.activityInfo.name;
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(packageName, name));
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_subject_title));
                            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject_title));
                            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_body_text));
                            // Above Android 6 the content URI is attached; older systems get a
                            // file URI.
                            if (sdkInt > Build.VERSION_CODES.M) {
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                            } else {
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
                            }
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intentList.add(intent);
                        }
                    }

                    // The first intent becomes the chooser's target and the rest its initial
                    // intents; if no app matched, remove(0) throws and the catch records it.
                    Intent chooser = Intent.createChooser(intentList.remove(0),getString(R.string.share_pop_title));
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
                    chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    chooser.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    if (sdkInt > Build.VERSION_CODES.M) {
                        startActivityForResult(chooser, 1);
                    } else {
                        startActivityForResult(chooser, 1);
                    }
                }
            } catch (Exception e) {
                CrashReporter.recordException(e);
            }
        }, delay);
    }

    @Override
    public void onPause() {
        super.onPause();
        MoPub.onPause(this);

        // Stops showError and the interstitial from showing while the activity is hidden.
        isActivityVisible = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Integer.toString(requestCode);
        Locale.getDefault().getCountry().equals("US");
        // Code 101 comes from onCreate; a grant sets "YES" and starts GPS if page 0 is on screen,
        // while a denial or an empty result, as when the prompt is dismissed, sets "NO".
        if (requestCode == 101) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                userSettings.setGpsEnabled("YES");

                if (viewPager.getCurrentItem() == 0) {
                    locationFinder.start(locationCallback);
                }
            } else {
                userSettings.setGpsEnabled("NO");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String currentVersion = AppPrefs.getInstallVersion(this);
        // An install version other than "5.3.4" logs an upgrade event split by ad-free status.
        if(currentVersion.equals("na") || !currentVersion.equals("5.3.4")){

            if (AppPrefs.isAdFree(this)) {
                firebaseAnalytics.logEvent("trigger_premium_upgrade_iam",null);
            } else {
                firebaseAnalytics.logEvent("trigger_free_upgrade_iam",null);
            }
        }

        updateNavigationButtons();

        MoPub.onResume(this);

        // Until the SDK is initialised, native ads are loaded by the initAds callback instead.
        if(MoPub.isSdkInitialized()) {
            loadNativeAds();
        }

        isActivityVisible = true;

        enableNavigation();

        userSettings.startSession();

        // Runs when no fragment is on the back stack, or on the first run even with the
        // full-screen fragment showing.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 || isFirstRun == true){
            int delay = 0;
            int scrollDelay = 0;

            // E.g. a low density screen on the first launch waits 1000+2000 ms, scrolls at 4000 ms
            // and runs DelayedScrollRunnable at 7000 ms; a high density screen on a later launch
            // uses 1000 and 4000 ms.
            if(!isFirstRun && userSettings.isDataScrolled() != true){
                if (densityDpi == DisplayMetrics.DENSITY_LOW || densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                    delay = 1000;
                }
                scrollDelay = 1000;
                if(isFirstLaunch){
                    delay += 2000;
                    isFirstLaunch = false;
                }
                new Handler(Looper.getMainLooper()).postDelayed(this::scrollToDataSection, delay+scrollDelay);
                scrollDelay = 4000;

                new Handler(Looper.getMainLooper()).postDelayed(new DelayedScrollRunnable(HomeActivity.this), delay+scrollDelay);
            } else {
                firebaseAnalytics.logEvent("receive_iam",null);

                // If the banner ad should be shown, but is not visible on the device,
                // then show it.
                this.showNavigationBar();
                this.showBannerAd();
            }
            watermarkContainer.setVisibility(View.GONE);

            if (!AppPrefs.isAdFree(this)) {
                final WeatherViewFragment currframe = (WeatherViewFragment) pagerAdapter.getFragmentAt(viewPager.getCurrentItem());

                if(currframe!= null) {
                    currframe.mainScrollView.getScrollY();
                }
            }

            // Fetches now if the page's fragment exists, otherwise polls until it does.
            if (pagerAdapter.getFragmentAt(viewPager.getCurrentItem()) != null) {
                tryWeatherFetch("B - on resume");
            } else {
                // Wait for the current page's fragment before fetching
                final Timer timer = new Timer();
                // Timer tasks run on a background thread, so the check is posted to the main
                // Handler. It first runs after 500 ms, then every 2500 ms until the current page's
                // fragment exists or the activity is destroyed, and then cancels itself.
                final Handler handler = new Handler();
                final TimerTask fragmentWaitTask = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isDestroyed()) {
                                    timer.cancel();
                                } else if (pagerAdapter.getFragmentAt(viewPager.getCurrentItem()) != null) {
                                    tryWeatherFetch(" C - on timmer");
                                    timer.cancel();
                                    timer.purge();
                                }
                            }
                        });
                    }
                };
                timer.scheduleAtFixedRate(fragmentWaitTask, 500, 2500);
            }

        }

        // Clears "isfirstrun" and sets GPS to "YES" once the fine location permission is found
        // granted.
        if (this.userSettingsPrefs.getBoolean("isfirstrun", true)) {

            int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

            if (permissionState == PackageManager.PERMISSION_GRANTED) {
                SharedPreferences.Editor editor = this.userSettingsPrefs.edit();
                editor.putBoolean("isfirstrun", false);
                editor.apply();

                userSettings.setGpsEnabled("YES");
            }
        }
        // Session Count Analytics
        //-------------------------------------
        if (sessionCount <= 100) {
            // sessionCount changes only in onStop, so a milestone is logged on every resume of
            // that session.
            if(sessionCount == 10){
                facebookLogger.logEvent("session_10");
                firebaseAnalytics.logEvent("session_10", null);
            }
            if(sessionCount == 20){
                facebookLogger.logEvent("session_20");
                firebaseAnalytics.logEvent("session_20", null);
            }
            if(sessionCount == 50){
                facebookLogger.logEvent("session_50");
                firebaseAnalytics.logEvent("session_50", null);
            }
            if(sessionCount == 100){
                facebookLogger.logEvent("session_100");
                firebaseAnalytics.logEvent("session_100", null);
            }
        }
        //-------------------------------------
        // Session Count Analytics End

        // Retention Analytics
        //---------------------------------------------------
        try {
            // A creation time of 0 (unset) logs nothing.
            long timeStamp = AppPrefs.getCreatedAt(this) / 1000;

            long nowSeconds = System.currentTimeMillis() / 1000;

            long SessionLength = nowSeconds - timeStamp;

            if (timeStamp > 0) {
                SharedPreferences prefs = getSharedPreferences("user_settings", MODE_PRIVATE);
                 // E.g. 40 days since install logs the 2, 7, 14 and 30 day events, each only once.
                 logRetention("2", SessionLength, prefs);

                logRetention("7", SessionLength, prefs);

                logRetention("14", SessionLength, prefs);

                logRetention("30", SessionLength, prefs);

                logRetention("45", SessionLength, prefs);

                logRetention("90", SessionLength, prefs);

                logRetention("180", SessionLength, prefs);

                logRetention("365", SessionLength, prefs);
            }
        } catch (Exception ex) {
            CrashReporter.recordException(ex);
        }
        //---------------------------------------------------
        // Retention Analytics End

        if (!AppPrefs.isAdFree(this) && interstitialRequested) {
            // The interstitial asked for by openRadar shows now if ready, or later from
            // onInterstitialLoaded.
            interstitialRequested = false;
            if(interstitialAd.isReady()) {
                interstitialAd.show();
            } else {
                showInterstitialWhenLoaded = true;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();


        // Signs in anonymously on every start; a failure only logs and shows a toast.
        firebaseAuth = FirebaseAuth.getInstance();

        firebaseAuth.getCurrentUser();

        firebaseAuth.signInAnonymously()
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        firebaseAuth.getCurrentUser();
                    } else {
                        // If sign in fails, display a message to the user.
                        Log.w("HomeActivity", "signInAnonymously:failure", task.getException());
                        Toast.makeText(this, "Authentication failed.",
                                Toast.LENGTH_SHORT).show();
                    }
                });

        openedFrom = "none";
    }

    @Override
    public void onStop() {
        // Ends the visible session: clears the native ads and resets both request counters, saves
        // weather data, counts the session unless skipping was asked for, stops location and
        // persists settings last, so the counters just raised are saved.
        MoPub.onStop(this);
        super.onStop();

        Bundle bundle = new Bundle();
        bundle.putString("theme", AppPrefs.getTheme(this));
        firebaseAnalytics.logEvent("theme_at_session_end",bundle );

        if(nativeAdsA != null){
            nativeAdsA.clear();
            nativeAdRequestCountA = 0;
        }
        if(nativeAdsB != null){
            nativeAdsB.clear();
            nativeAdRequestCountB = 0;
        }
        try {
            WeatherDataRepository.getInstance(this).saveWeatherDataList();
        } catch (Exception e){
            CrashReporter.recordException(e);
        }

        if (!countNextSession) {
            countNextSession = true;
        } else {

            userSettings.endSession();
            // Session Count Analytics
            //-------------------------------------
            sessionCount +=1;
            // Widget session counts rise only while that kind of widget is installed.
            if (AppUtils.hasFreeWidget(this)) {
                freeWidgetSessionCount+=1;
            }
            if(AppUtils.hasPremiumWidget(this)) {
                premiumWidgetSessionCount+=1;
            }

            // Write these values to DynamoDB and Firestore
           saveUserData();

            // submit a background service to insure the above writes actually succeed...
            try {
                Intent syncIntent = new Intent();
                syncIntent.putExtra("download_url", "some data");
                // Job id 1 identifies this work for JobIntentService.
                JobIntentService.enqueueWork(getApplicationContext(), SyncUserDataService.class, 1, syncIntent);

            }catch (Exception ex){
                CrashReporter.recordException(ex);
            }
        }

        AsyncTask.execute(new SessionEndTask(this));

        // Clean up location resources on stop.
        locationReceived = false;
        locationFinder.stopLocationUpdates();

        saveSettings();
    }

    public int getCurrentPage(){
        return viewPager.getCurrentItem();
    }

    /**
     * The page on screen, for the pages (the last one selected in the running activity).
     */
    public static int getCurrentIndex() {
        return currentPage;
    }

    /**
     * Settings closed: the pages reread their data, as the units may have changed.
     */
    public void onSettingsClosed() {
        reloadAllData();
    }

    /**
     * The saved locations changed: pages are added or dropped and every page rereads its data. The
     * page on screen is then brought up to date as a selected page is: fetched when due, else its
     * wallpaper and caption redrawn.
     */
    public void updateLocations() {
        refreshPages();
        reloadAllData();
        tryWeatherFetch("locations changed");
    }

    /**
     * A page's weather was refreshed: the data is saved at once, so the widgets read it too.
     */
    public void onWeatherRefreshed() {
        try {
            WeatherDataRepository.getInstance(this).saveWeatherDataList();
        } catch (Exception e) {
            CrashReporter.recordException(e);
        }
    }

    /** The caption over the pages, hidden while a page is scrolled down. */
    public void hideHeader() {
        captionContainer.setVisibility(View.INVISIBLE);
    }

    public void showHeader() {
        captionContainer.setVisibility(View.VISIBLE);
    }

    /** The nav buttons at the bottom, hidden while a page is scrolled far down. */
    public void setBottomBarVisibility(int visibility) {
        navButtonsContainer.setVisibility(visibility);
    }

    public void openSettings() {
        hideNavigationBar();
        // Settings open in boarding_frame on the back stack, so back returns to the pages.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.boarding_frame, new SettingsFragment())
                .addToBackStack(null)
                .commit();
    }

    /** The alert list screen, for the given alerts. */
    public void showWeatherAlerts(ArrayList alerts) {
        Intent intent = new Intent(this, WeatherAlertActivity.class);
        // Resolves to the Serializable overload of putExtra, so the list and its items must be
        // serializable.
        intent.putExtra("alerts", alerts);
        startActivity(intent);
    }

    /**
     * This method gets the DynamoDBMapper object to write to the DynamoDB
     *
     * @return Object reference to DynamoDBMapper
     */
    public DynamoDBMapper getDynamoDBMapper() {

        // Built on first use from Cognito credentials in US_WEST_2, then reused.
        if (dynamoDBMapper == null) {
            //Initialize the Amazon Cognito credentials provider
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    getApplicationContext(),
                    "YOUR_COGNITO_IDENTITY_POOL_ID", // Identity Pool Id
                    Regions.US_WEST_2 // Region
            );
            //Instantiate Amazon DynamoDBClient
            AmazonDynamoDBClient ddbClient = new AmazonDynamoDBClient(credentialsProvider);
            ddbClient.setRegion(Region.getRegion(Regions.US_WEST_2));
            //Create new DynamoDBMapper instance
            dynamoDBMapper = new DynamoDBMapper(ddbClient);
        }
        return dynamoDBMapper;

    }

    /**
     * Returns the stored user id, creating and storing a random UUID on first use.
     *
     * @return The user id, or "error" if it could not be read.
     */
    public String getAppUserId() {
        // A cached id is returned at once; "error" is never cached or stored, so a later call
        // retries.
        if (userId != null && !userId.isEmpty()) {
            return userId;
        }
        try {
            SharedPreferences prefs = getSharedPreferences("user_settings", Context.MODE_PRIVATE);
            userId = prefs.getString("user_id", "");
            if (userId.equals("")) {
                /* set it with a new one*/
                userId = UUID.randomUUID().toString();

                prefs.edit().putString("user_id", userId).apply();
            }
            return userId;
        } catch (Exception e) {
            CrashReporter.recordException(e);
            return "error";
        }
    }


    private void handleDeepLink(Intent intent){
        String action = intent.getAction();
        Uri data = intent.getData();
        // Handles view links only; a path containing "openTheme" opens the store on the link's
        // themeKey, which is null without that query part. A path containing "opt-out" records the
        // time in seconds, turns off Crashlytics, MoPub consent, OneSignal, Facebook, analytics
        // and messaging, and shows a confirmation; a path with both words does both.
        if (Intent.ACTION_VIEW.equals(action)) {
            // A link without a path (e.g. "grumpycatweather:opt-out") names nothing to open.
            if (data != null && data.getPath() != null) {
                String path = data.getPath();

                if (path.contains("openTheme")){
                    String themeKey = data.getQueryParameter("themeKey");
                    new Bundle().putString("Theme Key", themeKey);
                    new ThemeStoreClickListener(this).openStore(themeKey);
                }
                if (path.contains("opt-out")) {
                    SharedPreferences.Editor ed = userSettingsPrefs.edit();
                    // Stored as a decimal string of whole seconds.
                    ed.putString("data_opt_out_date", Long.valueOf(System.currentTimeMillis() / 1000).toString());
                    ed.apply();
                    getApplicationContext();
                    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
                    try {
                        MoPub.getPersonalInformationManager().revokeConsent();
                    } catch (Exception ex) {
                        CrashReporter.recordException(ex);
                    }
                    OneSignal.provideUserConsent(false);
                    FacebookSdk.setAutoLogAppEventsEnabled(false);
                    FacebookSdk.setAdvertiserIDCollectionEnabled(false);
                    FacebookSdk.setAutoInitEnabled(false);
                    firebaseAnalytics.setAnalyticsCollectionEnabled(false);
                    FirebaseMessaging.getInstance().setAutoInitEnabled(false);
                    firebaseAnalytics.setUserProperty("allow_personalized_ads", "false");

                    String title = getString(R.string.data_opt_confirm_title);
                    String body = getString(R.string.data_opt_confirm_body);

                    SweetAlertDialog optOutDialog = new SweetAlertDialog(activityContext, SweetAlertDialog.SUCCESS_TYPE);

                    optOutDialog.setTitleText(title);

                    optOutDialog.setContentText(body);

                    optOutDialog.setConfirmClickListener(sweetAlertDialog -> sweetAlertDialog.dismiss());
                    optOutDialog.show();
                }
            }
        }
    }

    public void hideNavigationBar() {
        //Hide the bottom navigation bar
        if(navButtonsContainer.isShown()) {
            navButtonsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Sets ad consent from the data consent and locale; if MoPub is ready it loads banner and
     * native ads at once for users who are not ad-free, otherwise it initialises MoPub with InMobi
     * and AppLovin and does the same in the callback.
     */
    void initAds() {
        MobileAds.initialize(this, initializationStatus -> { });
        if (AppPrefs.hasDataConsent(this)) {
            ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED);
        } else if (AppUtils.isGdprCountry(Locale.getDefault().getCountry())) {
            ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        }
        if (Locale.getDefault().getCountry().equalsIgnoreCase("US") && AppPrefs.hasDataConsent(this)) {
            Locale.getDefault().getCountry().equals("US");
        }
        if (MoPub.isSdkInitialized()) {
            if (!AppPrefs.isAdFree(this)) {
                loadBannerAd();
                loadNativeAds();
            }
        } else {
            HashMap<String, String> inMobiConfig = new HashMap<>();
            inMobiConfig.put("accountid", "YOUR_INMOBI_ACCOUNT_ID");
            SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder("");
            configBuilder.withLogLevel(MoPubLog.LogLevel.INFO);
            configBuilder.withMediatedNetworkConfiguration(InMobiAdapterConfiguration.class.getName(), inMobiConfig)
                    .withAdditionalNetwork(InMobiAdapterConfiguration.class.getName());
            HashMap<String, String> appLovinConfig = new HashMap<>();
            configBuilder.withMediatedNetworkConfiguration(AppLovinAdapterConfiguration.class.getName(), appLovinConfig);
            MoPub.initializeSdk(activityContext, configBuilder.build(), () -> {
                try {
                    // The interstitial is made in the SDK callback, after initialisation, and
                    // consent is revoked there without data consent.
                    interstitialAd = new MoPubInterstitial(this, interstitialAdUnitId);
                    interstitialAd.setInterstitialAdListener(this);
                    if (!AppPrefs.hasDataConsent(this)) {
                        MoPub.getPersonalInformationManager().revokeConsent();
                    }
                } catch (Exception ex) {
                    CrashReporter.recordException(ex);
                }
                if (!AppPrefs.isAdFree(this)) {
                    loadBannerAd();
                    loadNativeAds();
                }
            });
            // The lists are reset right after asking for initialisation, before the callback runs.
            nativeAdsA = new ArrayList<>();
            nativeAdsB = new ArrayList<>();
        }
    }

    public void loadBannerAd() {
        // The view is found by id on each call, so loading works again after removeBannerAd nulled
        // the field.
        this.bannerAdView = findViewById(R.id.banner_ad);
        this.bannerAdView.setVisibility(View.VISIBLE);

        this.bannerAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        if (getResources().getBoolean(R.bool.isTablet)) {
            // Tablets use the 90-height size, phones the 50-height one.
            this.bannerAdView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_90);
        } else {
            this.bannerAdView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
        }

        this.bannerAdView.setBannerAdListener(new BannerListener());
        Map<String, Object> mapLocalExtras = new HashMap<>();
        mapLocalExtras.put("ad_choices_placement", 3);
        this.bannerAdView.setLocalExtras(mapLocalExtras);

        bannerRenderTrace = FirebasePerformance.getInstance().newTrace("BANNER_RENDER");

        bannerRenderTrace.start();

        this.bannerAdView.loadAd();
    }

    public void clearFirstRun() {
        isFirstRun = false;
    }

    /**
     * On the first load the render trace stops, the banner is unhidden if allowed and both banner
     * counters rise, to be persisted by saveSettings; failures are only logged.
     */
    public class BannerListener implements MoPubView.BannerAdListener {

        @Override
        public void onBannerLoaded(@NonNull MoPubView banner) {
            Log.e("onBannerLoaded", "onBannerLoaded " + banner.getAdViewController().getBaseAdClassName());
            if(bannerRenderTrace != null) {
                bannerRenderTrace.stop();

                bannerRenderTrace = null;
            }
            showBannerAd();
            userSettings.incrementBannerAdCount();
            HomeActivity.this.userSettings.incrementKochavaBannerAdCount();
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            Log.e("onBannerLoaded", "onBannerLoaded " + errorCode.toString() + " " + banner.getAdViewController().getBaseAdClassName());
        }

        @Override
        public void onBannerClicked(MoPubView banner) {

        }

        @Override
        public void onBannerExpanded(MoPubView banner) {

        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {


        }
    }

    /**
     * Writes the static id from a background thread; on any failure the previous value stays.
     */
    public class AdvertisingIdFetcher implements Runnable {
        @Override
        public void run() {
            try {
                advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
            } catch (Exception ex) {
                CrashReporter.recordException(ex);
            }
        }
    }

    /**
     * Pager adapter with one WeatherViewFragment per saved location; keeps the
     * instantiated fragments by position.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Filled by instantiateItem and emptied by destroyItem, so getFragmentAt returns null for
         * pages not built yet or beyond the offscreen limit.
         */
        SparseArray<WeatherViewFragment> fragmentCache = new SparseArray<>();

        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        Fragment getFragmentAt(int position) {
            return fragmentCache.get(position);
        }

        @Override
        public int getCount() {
            // The count follows the repository list each time it is asked.
            return WeatherDataRepository.getInstance(getApplicationContext()).getWeatherDataList().size();
        }

        @Override
        @NonNull
        public Object instantiateItem(ViewGroup container, int position) {
            WeatherViewFragment fragment = (WeatherViewFragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragmentCache.remove(position);
        }

        @Override
        public Fragment getItem(int i) {

            Fragment fragment = new WeatherViewFragment();
            Bundle args = new Bundle();
            // Each fragment gets its page index in its arguments.
            args.putInt("com.creativeshark.weatherkitty.fragment_index", i);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int position = POSITION_UNCHANGED;

            // E.g. 4 pages with one location removed gives size 3: the fragment with index 3 is
            // dropped, and the rest stay in place until reloadAllData refreshes their data.
            if (((WeatherViewFragment) object).fragmentIndex >= WeatherDataRepository.getInstance(getApplicationContext()).getWeatherDataList().size()){
                position = POSITION_NONE;
            }

            return position;
        }
    }
}
