package app.weatherview;

import app.alerts.WeatherAlert;
import app.core.AppPrefs;
import app.core.CrashReporter;
import app.core.RequestQueueManager;
import app.weather.icons.WeatherDataRepository;
import app.widget.subscription.LocationAddType;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.RasterLayer;
import com.mapbox.mapboxsdk.style.sources.RasterSource;
import com.mapbox.mapboxsdk.style.sources.TileSet;
import com.taboola.android.TBLClassicUnit;
import com.taboola.android.Taboola;
import com.taboola.android.listeners.TBLClassicListener;
import com.midavia.weatherapps.GPSTracker;
import com.midavia.weatherapps.NonScollingListView;
import com.midavia.weatherapps.ObservableScrollView;
import com.midavia.weatherapps.R;
import com.midavia.weatherapps.ScrollViewListener;
import com.midavia.weatherapps.StyledTextView;
import com.midavia.weatherapps.UserSettings;
import com.midavia.weatherapps.backend.weatherapi.WeatherAPIHelper;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.db.models.WeatherDataObjectDay;
import com.midavia.weatherapps.db.models.WeatherDataObjectHour;
import com.midavia.weatherapps.ui.home.HomeActivity;
import com.midavia.weatherapps.ui.onboarding.subscription.SubscriptionFragment;
import com.midavia.weatherapps.features.radar.RadarInfo;
import com.midavia.weatherapps.utils.Utilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Registered with mainScrollView in bindViews, so onScrollChanged below runs on every scroll step
 * and on each onSelected replay.
 */
public class WeatherViewFragment extends Fragment implements ScrollViewListener {

    /**
     * Key under which the page index is read from arguments, saved state or the activity intent,
     * and written back in onSaveInstanceState.
     */
    public final String fragmentIndexKey = "com.creativeshark.weatherkitty.fragment_index";
    /**
     * Boxed so null can mean "not resolved yet"; onCreate sets it and onCreateView fills it again
     * only when still null. It selects this page's entry in WeatherDataRepository and is compared
     * with the host's current index to decide which page reacts to broadcasts.
     */
    public Integer fragmentIndex;
    ImageView alertIcon;
    /**
     * Height in pixels of the header text block, computed in the root view's layout listener from
     * width and height. It is 0 until the first height change, so a loadWeatherData run before
     * that sizes the temperature text from 0; the listener then sets the size again.
     */
    double scaleHeight;// header text area height
    /**
     * True between startRadarLoad asking for the map and the style being loaded, or the map
     * failing; it keeps the radar gates from starting a second map request.
     */
    public boolean mapLoading = false;
    /**
     * True once the map style has loaded; with mapboxMap set and mapLoading false it lets
     * refreshRadarIfReady go straight to loadRadar.
     */
    public boolean mapStyleLoaded = false;
    /**
     * True after raster data was added for the current style; onStop and onStyleLoaded clear it so
     * the next trigger fetches radar data again.
     */
    public boolean radarLoaded = false;
    /**
     * True while a RadarInfo request started by loadRadar has not answered, so scroll events
     * during the request do not start another one.
     */
    public boolean radarRequestPending = false;

    ImageView moonPhaseIcon;

    private AppCompatTextView alertText;

    /**
     * Four progress bars over the day strip, shown together by showDayLoaders when a fetch starts
     * and hidden by hideDayLoaders on success or error.
     */
    ProgressBar loadingBar1;

    ProgressBar loadingBar2;

    ProgressBar loadingBar3;

    ProgressBar loadingBar4;

    FrameLayout taboolaContainer;

    /**
     * Ad slot A. It holds a placeholder child tagged "baked_ad" and at most one filled ad view
     * tagged 99, which removeAd and the broadcast receiver look up by those tags.
     */
    LinearLayout nativeAdLayoutA;

    /**
     * Ad slot B, handled the same way as slot A but fed from the host's nativeAdsB queue.
     */
    LinearLayout nativeAdLayoutB;

    StyledTextView moonPhaseText;

    StyledTextView dataSourceText;

    StyledTextView sunriseText;

    StyledTextView sunsetText;

    RelativeLayout radarSection;

    MapView radarMapView;

    RelativeLayout radarFailedLayout;

    ProgressBar radarLoadingBar;


    public ObservableScrollView mainScrollView;

    LinearLayout headerContainer;

    LinearLayout contentLayout;

    StyledTextView dateText;

    StyledTextView cityText;

    StyledTextView tempText;

    StyledTextView conditionText;

    StyledTextView feelsLikeText;

    StyledTextView windLabel;

    StyledTextView windValue;

    StyledTextView humidityLabel;

    StyledTextView humidityValue;

    StyledTextView uvLabel;

    StyledTextView uvValue;

    StyledTextView visibilityLabel;

    StyledTextView visibilityValue;

    StyledTextView precipLabel;

    StyledTextView precipValue;

    /**
     * Day slot 0 of seven. Its tag is the text the hour window is keyed on: slot 0 carries the
     * no_currently string, the other slots carry the day name from the entry.
     */
    LinearLayout day0Layout;

    StyledTextView day0Label;

    StyledTextView day0High;

    StyledTextView day0Low;

    StyledTextView day0Pop;

    ImageView day0PopIcon;

    ImageView day0Icon;

    LinearLayout day1Layout;

    StyledTextView day1Label;

    StyledTextView day1High;

    StyledTextView day1Low;

    StyledTextView day1Pop;

    ImageView day1PopIcon;

    ImageView day1Icon;

    LinearLayout day2Layout;

    StyledTextView day2Label;

    StyledTextView day2High;

    StyledTextView day2Low;

    StyledTextView day2Pop;

    ImageView day2PopIcon;

    ImageView day2Icon;

    LinearLayout day3Layout;

    StyledTextView day3Label;

    StyledTextView day3High;

    StyledTextView day3Low;

    StyledTextView day3Pop;

    ImageView day3PopIcon;

    ImageView day3Icon;

    LinearLayout day4Layout;

    StyledTextView day4Label;

    StyledTextView day4High;

    StyledTextView day4Low;

    StyledTextView day4Pop;

    ImageView day4PopIcon;

    ImageView day4Icon;

    LinearLayout day5Layout;

    StyledTextView day5Label;

    StyledTextView day5High;

    StyledTextView day5Low;

    StyledTextView day5Pop;

    ImageView day5PopIcon;

    ImageView day5Icon;

    LinearLayout day6Layout;

    StyledTextView day6Label;

    StyledTextView day6High;

    StyledTextView day6Low;

    StyledTextView day6Pop;

    ImageView day6PopIcon;

    ImageView day6Icon;

    StyledTextView forecastText;

    StyledTextView snowFallText;

    StyledTextView precipTypeLabel;

    StyledTextView avgHumidityText;

    StyledTextView avgHumidityLabel;

    StyledTextView avgWindText;

    StyledTextView avgWindLabel;

    /**
     * Its Y position is the scroll threshold past which hoursListVisible turns true and the hourly
     * rows start drawing.
     */
    LinearLayout hoursContainer;

    NonScollingListView hoursList;

    StyledTextView hourlyLabelA;

    StyledTextView hourlyLabelB;

    LinearLayout showMoreHoursLayout;

    RelativeLayout detailsToggleLayout;

    LinearLayout settingsLayout;

    StyledTextView selectedDayLabel;

    ProgressBar fetchSpinner;

    /**
     * Adapter over hourItems. It is created once in bindViews with the firstHourIndex of that
     * moment, which onCreate has set to 0.
     */
    private HourlyForecastAdapter hoursAdapter;
    /**
     * Height of one hourly row in pixels, 29 dp scaled by the screen density; list heights are
     * whole multiples of it.
     */
    private int hourRowHeightPx;

    /**
     * Footer shown under the hourly list when the entry has fewer hours than visibleHourCount.
     */
    private TextView hoursFooter;

    /**
     * Backing list of hoursAdapter, not a copy, so clearing or filling it changes what the list
     * shows. selectDay fills it with a 24-hour window and loadWeatherData then refills it with
     * every hour.
     */
    private ArrayList hourItems;
    /**
     * Repository entry for fragmentIndex, replaced on each loadWeatherData. It stays null until a
     * load succeeds, and most methods below read it without a null check.
     */
    private WeatherDataObject weatherData;
    /**
     * Whether slot A or B has been filled during the current pass down the page; both reset when
     * the page is back at y 0, so the next scroll down takes fresh ads.
     */
    public Boolean nativeAdBShown = Boolean.FALSE, nativeAdAShown = Boolean.FALSE;
    /**
     * Full size of the default display in pixels, read in bindViews; the header fade, the
     * bottom-bar rule and the analytics threshold are all fractions of the height.
     */
    private double screenHeightPx, screenWidthPx;
    private float density;
    /**
     * Read by applyHeaderStyle to pick smaller shadows on medium-density screens.
     */
    private int densityDpi;
    /**
     * False until the page has scrolled past hoursContainer; while false, selectDay changes the
     * hour list without notifying the adapter. loadWeatherData sets it back to false.
     */
    private boolean hoursListVisible = false;
    /**
     * Number of rows the hourly list is sized for, 12 or 23; the list does not scroll on its own,
     * so rows past this count stay hidden.
     */
    private int visibleHourCount = 12;
    public FirebaseAnalytics analytics;
    private LinearLayout alertsLayout;
    private View alertsView;
    /**
     * True while the list is sized for 12 rows (set so in bindViews); toggleHourlyExpanded flips
     * it together with the row count.
     */
    private boolean hourlyExpanded;
    /**
     * True while the details grid shows the first set (wind, humidity, UV, visibility,
     * precipitation); toggleDetails switches to the second set and sets it false.
     */
    private boolean detailsExpanded;
    private String captionIndexKey = "captionIndex";
    /**
     * Created once by getMapReadyCallback so repeated getMapAsync calls pass the same instance.
     */
    private OnMapReadyCallback mapReadyCallback;
    /**
     * Map handed over in onMapReady; null until the first map request completes.
     */
    public MapboxMap mapboxMap;
    private boolean hasScrolledPastThird;

    /**
     * When not empty it replaces the day's full name in selectedDayLabel. onDaySelected sets it to
     * the no_currently text for slot 0 and clears it for the other slots.
     */
    private String selectedDayOverride = "";

    /**
     * Set when fetchWeather or fetchWeatherAt starts a request; cleared by handleFetchSuccess,
     * onFetchError and the "reset_fetch_in_progress" broadcast. While it is set, new fetch
     * requests are dropped, not queued.
     */
    public boolean fetchInProgress = false;
    /**
     * Outcome of the last refresh; handleFetchSuccess and onFetchError each set one of this pair
     * true and the other false.
     */
    public boolean lastFetchSucceeded = false;
    public boolean lastFetchFailed = false;
    private SharedPreferences prefs;

    UserSettings userPrefs;
    /**
     * METRIC or US, chosen from AppPrefs on every loadWeatherData and passed to each value getter
     * so all numbers on the page share one unit system.
     */
    private WeatherDataObject.Units units;
    /**
     * Start of the hour window in the entry's hour array, set by selectDay from
     * findFirstHourIndex.
     */
    int firstHourIndex = 0;
    /**
     * Four header text views built in code in bindViews and added to headerContainer;
     * applyHeaderStyle recolours them and the layout listener sizes them.
     */
    public AppCompatTextView cityNameView;
    private AppCompatTextView mainTempView;
    private AppCompatTextView highLowView;
    private AppCompatTextView conditionView;

    /**
     * Changes the view directly, so the caller must already be on the UI thread; unlike
     * hideFetchSpinner it does not check that the fragment is attached.
     */
    public void showFetchSpinner() {
        fetchSpinner.setVisibility(View.VISIBLE);
    }

    /**
     * Posted to the UI thread so fetch callbacks and broadcasts can call it from any thread; it
     * does nothing once the fragment is detached.
     */
    public void hideFetchSpinner() {
        if (getActivity() != null && isAdded()) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchSpinner.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Marks the tapped day and fills the forecast panel and hour window for it. Every slot is
     * cleared first so only one stays highlighted; the tapped one gets black at half alpha (0x80).
     * The index comes from the view id, and a view outside the seven slots falls back to index 0
     * without a highlight.
     */
    void selectDay(View v) {
        day0Layout.setBackgroundColor(Color.TRANSPARENT);
        day1Layout.setBackgroundColor(Color.TRANSPARENT);
        day2Layout.setBackgroundColor(Color.TRANSPARENT);
        day3Layout.setBackgroundColor(Color.TRANSPARENT);
        day4Layout.setBackgroundColor(Color.TRANSPARENT);
        day5Layout.setBackgroundColor(Color.TRANSPARENT);
        day6Layout.setBackgroundColor(Color.TRANSPARENT);

        int selectedIndex = 0;
        switch (v.getId()) {
            case R.id.day0_layout:
                selectedIndex = 0;
                v.setBackgroundColor(0x80000000);
                break;
            case R.id.day1_layout:
                selectedIndex = 1;
                v.setBackgroundColor(0x80000000);
                break;
            case R.id.day2_layout:
                selectedIndex = 2;
                v.setBackgroundColor(0x80000000);
                break;
            case R.id.day3_layout:
                selectedIndex = 3;
                v.setBackgroundColor(0x80000000);
                break;
            case R.id.day4_layout:
                selectedIndex = 4;
                v.setBackgroundColor(0x80000000);
                break;
            case R.id.day5_layout:
                selectedIndex = 5;
                v.setBackgroundColor(0x80000000);
                break;
            case R.id.day6_layout:
                selectedIndex = 6;
                v.setBackgroundColor(0x80000000);
                break;
        }

        // forecast details for the selected day
        if (weatherData.getDaysArray() != null &&
                selectedIndex < weatherData.getDaysArray().size()) {
            // Reached only when the days list has an entry at selectedIndex; a tap on slot 5 with
            // four days goes to the "--" branch below.
            WeatherDataObjectDay day = weatherData.getDaysArray().get(selectedIndex);

            // forecast text that gets highlighted in yellow
            if (day.getTextForecast(units).equals(requireActivity().getString(2131952463))) {
                forecastText.setTextColor(Color.parseColor("#F5BF1D"));
            } else {
                forecastText.setTextColor(Color.WHITE);
            }

            forecastText.setText(day.getTextForecast(units));
            // The override set by onDaySelected wins over the entry's full day name.
            String dateString = day.getFullDay();
            if (!selectedDayOverride.isEmpty()) {
                dateString = selectedDayOverride;
            }

            selectedDayLabel.setText(String.format(getResources().
                    getString(R.string.day_forecast_format), dateString));

            avgHumidityText.setText(String.format("%s", day.getAvgHumidity()));
            avgWindText.setText(day.getAvWind(units));

            // Day 0 uses the "so far" labels and later days the "projected" labels; snow days show
            // the snowfall value and other days the whole-day precipitation, both in the current
            // units.
            if (day.isPrecipTypeSnow()) {
                String precipLabel;
                if (selectedIndex == 0) {
                    precipLabel = requireActivity().getString(R.string.snow_so_far);
                } else {
                    precipLabel = requireActivity().getString(R.string.snow_projected);
                }
                precipTypeLabel.setText(precipLabel);
                boolean useMetric = AppPrefs.isMetric(requireActivity());
                if (useMetric) {
                    snowFallText.setText(day.getSnowFall(units));
                } else {
                    snowFallText.setText(day.getSnowFall(units));
                }
            } else {
                String precipLabel;
                if (selectedIndex == 0) {
                    precipLabel = requireActivity().getString(R.string.precip_so_far);
                } else {
                    precipLabel = requireActivity().getString(R.string.precip_projected);
                }
                precipTypeLabel.setText(precipLabel);
                boolean useMetric = AppPrefs.isMetric(requireActivity());
                if (useMetric) {
                    snowFallText.setText(day.getPrecipAllDay(units));
                } else {
                    snowFallText.setText(day.getPrecipAllDay(units));
                }
            }
        } else {
            // Placeholders for a missing day, with the label reset to the "so far" wording.
            forecastText.setText("--");
            avgHumidityText.setText("--");
            avgWindText.setText("--");
            String precipType = requireActivity().getString(R.string.precip_so_far);
            precipTypeLabel.setText(precipType);
            snowFallText.setText("--");
        }

        // The tag must be set: a slot whose day was missing when the page loaded has no tag, and
        // toString throws here, which onDaySelected records.
        firstHourIndex = findFirstHourIndex(v.getTag().toString());

        // hourItems is the adapter's list, so the window replaces what the hourly list shows.
        hourItems.clear();

        // Copies up to 24 hours from firstHourIndex. findFirstHourIndex returns a start with more
        // than 24 hours after it, or 0, so with 30 hours the window is full, and with 10 hours it
        // holds all 10.
        for (int ix = firstHourIndex; ix < firstHourIndex + 24; ix++) {
            if (weatherData.getHoursArrays().size() >= ix + 1) {
                hourItems.add(weatherData.getHoursArrays().get(ix));
            }
        }

        // Only a list already on screen is notified; otherwise onScrollChanged notifies the
        // adapter when the list comes into view.
        if (hoursListVisible) {
            HourlyForecastAdapter adapter = (HourlyForecastAdapter) hoursList.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Entry point for refreshes from outside. It skips the fetch while the provider selection
     * state is 1 and the GPS choice is still "NOT_SET"; otherwise it logs the trigger and calls
     * fetchWeather.
     */
    public void tryWeatherFetch(String source) {
        final String gpsMode = AppPrefs.getGpsMode(getActivity());
        if (AppPrefs.getProviderSelectionState(getActivity()) == 1 && gpsMode.equals("NOT_SET")) {
            Utilities.log(getActivity(), "WeatherViewFragmentTag", "tryWeatherFetch - SKIP");
            return;
        }

        String logMessage = String.format("F%d tryWeatherFetch | source:%s", fragmentIndex, source);
        Utilities.log(getActivity(), "WeatherViewFragmentTag", logMessage);
        fetchWeather(source);
    }

    /**
     * Starts a refresh unless one is running, in which case it only leaves a breadcrumb and the
     * caller's request is dropped. Before the request it sets fetchInProgress and shows the
     * spinner and day loaders, and the result comes back through fetchListener.
     */
    private void fetchWeather(String source) {
        final String msg = String.format("F%d fetchWeather | source:%s", fragmentIndex, source);
        Utilities.log(getActivity(), "WeatherViewFragmentTag", msg);
        if (fetchInProgress) {
            final String logMessage = String.format("F%d fetch IN PROGRESS | source:%s", fragmentIndex, source);
            Utilities.logBreadcrumb(getActivity(), "WeatherViewFragmentTag", logMessage);
        } else {
            final String logMessage = String.format("F%d fetch NEW WEATHER | source:%s", fragmentIndex, source);
            Utilities.logBreadcrumb(getActivity(), "WeatherViewFragmentTag", logMessage);
            fetchInProgress = true;
            showFetchSpinner();
            showDayLoaders();

            String gpsMode = AppPrefs.getGpsMode(requireContext());
            // Only the stored GPS choice "YES" lets the helper use the GPS fix (page 0 only).
            boolean userEnabledGps = gpsMode.equals("YES");
            WeatherAPIHelper.refreshWeather(requireActivity(), "WeatherViewFragmentTag", fragmentIndex, userEnabledGps, GPSTracker.getInstance(requireActivity()), Boolean.FALSE, fetchListener);
        }
    }

    /**
     * Fetches this page's weather at a location the host already has (page 0's GPS fix): the city
     * is looked up for the coordinates, then the weather is fetched there with the device's time
     * zone and country. Like fetchWeather, it does nothing while a refresh is running.
     */
    public void fetchWeatherAt(double lat, double lng) {
        if (fetchInProgress) {
            Utilities.logBreadcrumb(getActivity(), "WeatherViewFragmentTag",
                    String.format("F%d fetch IN PROGRESS | source:location", fragmentIndex));
            return;
        }
        // The application context is captured by the geocoding callback, so the lookup does not
        // keep the Activity alive after this page goes away.
        final Context context = requireContext().getApplicationContext();
        // The entry is read before the lookup, and the callback below changes this same object
        // before fetching weather for it.
        final WeatherDataObject entry = WeatherDataRepository.getInstance(context).getWeatherData(fragmentIndex);
        fetchInProgress = true;
        showFetchSpinner();
        showDayLoaders();
        Utilities.reverseGeocode(context, lat, lng, geoResult -> {
            // Statuses 1 to 3 carry a city (2 and 3 the unknown-location text); after a failed
            // lookup (4) the stored city is kept.
            if (geoResult.getStatus() != 4) {
                entry.setCity(geoResult.getCityName());
            }
            // Only status 1 counts as a successful lookup; statuses 2 and 3 change the city text
            // but record a failure.
            entry.setLastGeoCodingSuccess(geoResult.getStatus() == 1);
            WeatherAPIHelper.fetchWeatherForLocation(context, "WeatherViewFragmentTag", fragmentIndex,
                    entry, lat, lng, true, true, false, fetchListener);
        });
    }

    /**
     * Page 0 still shows a placeholder city ("--" or "Loading"): its city is looked up again at
     * the coordinates and its weather fetched there.
     */
    public void reloadLocation(double lat, double lng) {
        fetchWeatherAt(lat, lng);
    }

    /**
     * Redraws the page from its repository entry, e.g. after the host changed the wallpaper or
     * received a location. Errors are recorded, not thrown. The spinner the host's wallpaper
     * update showed ends here, unless a fetch is still running.
     */
    public void updateViews() {
        // loadWeatherData throws on an empty repository or an out-of-range index; here the
        // exception is only recorded, so callers do not have to catch it.
        try {
            loadWeatherData();
        } catch (Exception ex) {
            CrashReporter.recordException(ex);
        }
        if (!fetchInProgress) {
            hideFetchSpinner();
        }
    }

    /**
     * The pager has just shown this page: the host's header and bottom bar, the radar and the ad
     * slots are set again for this page's own scroll position.
     */
    public void onSelected() {
        // Replays the current position as a scroll from y to y, so every threshold in
        // onScrollChanged is evaluated again for this page, for example hiding the host header if
        // this page is already scrolled past 10 pixels.
        int y = mainScrollView.getCurrentY();
        onScrollChanged(mainScrollView, 0, y, 0, y);
    }

    /**
     * Receives the result of every refresh this page starts.
     */
    private final WeatherAPIHelper.RefreshWeatherResultListener fetchListener =
            new WeatherAPIHelper.RefreshWeatherResultListener() {

        // Both callbacks hand off to methods that post to the main thread, so the helper may call
        // them from any thread.
        @Override
        public void onError(Exception e) {
            onFetchError(e);
        }

        // The passed data object is ignored: handleFetchSuccess redraws from
        // WeatherDataRepository, so the helper has to have stored the new data there before
        // calling back.
        @Override
        public void onResult(Integer fragmentIndex, WeatherDataObject weatherDataObject, Boolean fromGps, Boolean fromWidget) {
            notifyFetchSuccess();
        }
    };

    /**
     * Posted to the main looper because the helper's callback thread is not known and the redraw
     * touches views.
     */
    private void notifyFetchSuccess() {
        new Handler(Looper.getMainLooper()).post(() -> handleFetchSuccess());
    }

    /**
     * Returns only the padding, not the padded text: spaces that bring padding plus value to three
     * characters. "7" gives two spaces, "72" one, "100" none. Callers put it before highs to
     * right-align them and after lows to left-align them.
     */
    private String padToWidth(String daysHigh) {
        String daysHighPadded = "";
        // Empty input still gets three spaces; a value longer than two characters gets none.
        while ((daysHighPadded.length() + daysHigh.length()) <= 2) {
            daysHighPadded += " ";
        }
        return daysHighPadded;
    }

    /**
     * Finds where the 24-hour window for a tapped day starts. It scans the hour array in the
     * location's time zone for the first hour that is at 6:00 or later, falls on the tapped
     * weekday, and has more than 24 hours after it. The day-0 tag skips the scan, and any
     * exception leaves the index found so far.
     */
    private int findFirstHourIndex(String startingDayTarget) {
        int idx = 0;
        try {
            // Hours are judged in the location's own time zone, not the device's, so weekday and
            // hour match what the page shows.
            TimeZone timeZone = TimeZone.getTimeZone(weatherData.getTimeZone());
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeZone(timeZone);
            SimpleDateFormat sourceFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a z", Locale.ENGLISH);
            // applyPattern replaces the long pattern given above, so this formatter yields only
            // the English three-letter weekday; a tag that is not such an abbreviation (ignoring
            // case) never matches and the result stays 0.
            sourceFormat.applyPattern("EEE");
            sourceFormat.setTimeZone(timeZone);
            SimpleDateFormat hourFormat = new SimpleDateFormat("H", Locale.ENGLISH);
            hourFormat.setTimeZone(timeZone);
            if (!startingDayTarget.equalsIgnoreCase(getString(R.string.no_currently))) {
                for (int i = 0; i < weatherData.getHoursArrays().size(); i++) {
                    calendar.setTimeInMillis(weatherData.getHoursArrays().get(i).getTimestampInMilli());
                    String hourFormatted = hourFormat.format(calendar.getTimeInMillis());
                    int hourInt = Integer.parseInt(hourFormatted);
                    String hourDayFormatted = sourceFormat.format(calendar.getTimeInMillis());
                    // An hour value above 5 means 6:00 or later.
                    boolean isPostSixAm = hourInt > 5;
                    boolean sameWeekday = startingDayTarget.equalsIgnoreCase(hourDayFormatted);
                    // Example: 72 hours starting Monday 14:00 and the tag "Tue" stop at i = 16
                    // (Tuesday 6:00), since 16 + 24 = 40 is under 72. A match with 20 hours left
                    // is passed over.
                    boolean enoughHoursRemaining = (i + 24 < weatherData.getHoursArrays().size());
                    if (isPostSixAm && sameWeekday && enoughHoursRemaining) {
                        idx = i;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
        }

        // Fall back to the first hour when 24 hours don't fit after the index
        if (idx + 24 < weatherData.getHoursArrays().size()) {
            return idx;
        } else {
            return 0;
        }
    }

    /**
     * Font size as a fraction of scaleHeight: four-character text gets 0.45, anything else 0.47.
     * With scaleHeight 1000 that is 450 px versus 470 px.
     */
    private double computeTextScale(String text) {
        double ratio;
        if (text.length() == 4) {
            ratio = 0.45;
        } else {
            ratio = 0.47;
        }
        return ratio;
    }

    /**
     * The first call creates the callback and later calls return it, so every getMapAsync goes
     * through onMapReady with the same object.
     */
    private OnMapReadyCallback getMapReadyCallback() {
        if (mapReadyCallback == null) {
            mapReadyCallback = mapboxMap -> onMapReady(mapboxMap);
        }
        return mapReadyCallback;
    }

    /**
     * Retry button on the radar failure panel.
     */
    private void onRetryClick(View view) {
        retryRadarLoad();
    }

    /**
     * Tapping the radar source text opens the help page with "(Radar)" as its argument.
     */
    private void onRadarClick(View view) {
        Utilities.openHelp("(Radar)", requireActivity());
    }

    /**
     * Cancels this entry's queued network requests by tag: five tags are a prefix plus the entry
     * id, and one is the coordinates formatted as "%f,%f" with the US locale, for example 40.5,
     * -74.25 becomes "40.500000,-74.250000". It needs weatherData loaded and the fragment
     * attached.
     */
    public void clearVolleyRequests() {
        RequestQueueManager.getInstance().getRequestQueue(requireContext()).cancelAll("_foreca_" + weatherData.getId());
        RequestQueueManager.getInstance().getRequestQueue(requireContext()).cancelAll("_weather_kit_" + weatherData.getId());
        RequestQueueManager.getInstance().getRequestQueue(requireContext()).cancelAll("_acw_weather_" + weatherData.getId());
        RequestQueueManager.getInstance().getRequestQueue(requireContext()).cancelAll("_acw_loc_" + weatherData.getId());
        RequestQueueManager.getInstance().getRequestQueue(requireContext()).cancelAll("_acw_fc_" + weatherData.getId());
        final String cacheKey = String.format(Locale.US, "%f,%f",
                weatherData.getLat(), weatherData.getLng());
        RequestQueueManager.getInstance().getRequestQueue(requireContext()).cancelAll(cacheKey);
    }

    private static void onMapWillChange() {
    }

    private static void onMapDidChange() {
    }

    /**
     * Map load failure shows the failure panel and clears both map flags; while the panel is
     * visible canRefreshRadar and loadRadar refuse to start, so only retryRadarLoad restarts the
     * radar.
     */
    private void onMapLoadFailed(String err) {
        radarFailedLayout.setVisibility(View.VISIBLE);
        mapStyleLoaded = false;
        mapLoading = false;
    }

    /**
     * Used for ad-free users. It empties both native ad slots and detaches them from their
     * parents, then hides the feed container. A second call finds no slots in the scroll view and
     * changes nothing; any error is recorded.
     */
    public void removeBakedAds() {
        try {
            if (mainScrollView.findViewById(R.id.native_ad_layout_left) != null) {
                removeAd(nativeAdLayoutA);
                ((ViewGroup) nativeAdLayoutA.getParent()).
                        removeView(nativeAdLayoutA);
            }
            if (mainScrollView.findViewById(R.id.native_ad_layout_right) != null) {
                removeAd(nativeAdLayoutB);
                ((ViewGroup) nativeAdLayoutB.getParent()).
                        removeView(nativeAdLayoutB);
            }
            FrameLayout taboolaContainer = mainScrollView.
                    findViewById(R.id.taboola_container);
            if (taboolaContainer != null) {
                taboolaContainer.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            CrashReporter.recordException(ex);
        }
    }

    /**
     * Opens the subscription screen from a placeholder ad: the host header is hidden, then the
     * fragment is added over content_wrapper_layout with slide animations and a back stack entry,
     * so Back removes it.
     */
    private void onSubscribeClick(View view) {
        ((HomeActivity) requireActivity()).hideHeader();
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                        R.anim.enter_from_right, R.anim.exit_to_left)
                .add(R.id.content_wrapper_layout,
                        SubscriptionFragment.newInstance(
                                LocationAddType.HOME, -1)).addToBackStack(null).commit();
    }

    /**
     * color is one grey level from 0 to 255 applied to all three channels. With white (255) on a
     * high-density screen the shadow is radius 7, offset 2 by 2, colour 0xcc000000, the same
     * values bindViews starts with.
     */
    public void applyHeaderStyle(int color) {

        int fontColor = Color.rgb(color, color, color);

        float shadowRadius;
        float shadowOffset;
        float shadowDx = 1.0f, shadowDy = 2.0f;
        int shadowColor;

        // Medium density uses radius 3 and offset 1; other densities use radius 7 and offset 2.
        if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            shadowRadius = 3;
            shadowOffset = 1;
        } else {
            shadowRadius = 7;
            shadowOffset = 2;
        }

        // For any grey other than white the shadow is 0xA6000000; on medium density the vertical
        // offset and radius drop to 0, elsewhere radius 5 with dx 2 and dy kept at 2.
        if (color != 255) {
            shadowColor = 0xA6000000;
            if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
                shadowDy = 0;
                shadowRadius = 0;
            } else {
                shadowRadius = 5;
                shadowDx = 2;
            }
        } else {
            // White text uses 0xcc000000 and the density offset on both axes.
            shadowColor = 0xcc000000;
            shadowDx = shadowOffset;
            shadowDy = shadowOffset;
        }

        cityNameView.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        cityNameView.setTextColor(fontColor);

        mainTempView.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        mainTempView.setTextColor(fontColor);

        highLowView.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        highLowView.setTextColor(fontColor);

        conditionView.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        conditionView.setTextColor(fontColor);
    }

    private void onSettingsClick(View view) {
        HomeActivity activity = ((HomeActivity) requireActivity());
        activity.openSettings();
    }

    public void setAlertsVisibility(int visible) {
        alertsLayout.setVisibility(visible);
        alertsView.setVisibility(visible);
    }

    public void setScrollingEnabled(boolean enabled) {
        mainScrollView.setScrollingEnabled(enabled);
    }

    /**
     * The FORECA provider gets the in-app alert list; other providers open the first alert's URL
     * with ACTION_VIEW. The listener is set only when the entry reports alerts, and get(0) needs
     * the list to hold at least one.
     */
    private void onAlertsClick(View view) {
        if (AppPrefs.getWeatherProvider(getActivity()) == WeatherAPIHelper.WeatherProvider.FORECA) {
            HomeActivity activity = ((HomeActivity) requireActivity());
            activity.showWeatherAlerts((ArrayList) weatherData.getWeatherAlertsList());
        } else {
            WeatherAlert alert = weatherData.getWeatherAlertsList().get(0);
            String url = alert.getUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Switches the hourly list between 12 and 23 rows. The heavy style marks the current state:
     * label A is heavy at 12 rows and label B at 23. The list returns to its first row and is
     * redrawn.
     */
    private void toggleHourlyExpanded(View v) {
        if (hourlyExpanded) {
            visibleHourCount = 23;
            updateHourListHeight();
            hourlyExpanded = false;
            hourlyLabelA.setTextAppearance(requireActivity(), R.style.DarkGray);
            hourlyLabelB.setTextAppearance(requireActivity(), R.style.DarkGrayHeavy);

        } else {
            visibleHourCount = 12;
            updateHourListHeight();
            hourlyExpanded = true;
            hourlyLabelA.setTextAppearance(requireActivity(), R.style.DarkGrayHeavy);
            hourlyLabelB.setTextAppearance(requireActivity(), R.style.DarkGray);
        }
        hoursList.smoothScrollToPosition(0);
        HourlyForecastAdapter adapter = (HourlyForecastAdapter) hoursList.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the list height to whole rows; with 87-pixel rows 12 rows are 1044 px and 23 rows 2001
     * px.
     */
    private void updateHourListHeight() {
        LinearLayout.LayoutParams hourListParams = (LinearLayout.LayoutParams)
                hoursList.getLayoutParams();
        hourListParams.height = hourRowHeightPx * visibleHourCount;
        hoursList.setLayoutParams(hourListParams);
    }

    /**
     * The five label/value pairs of the details grid are reused for two sets. With detailsExpanded
     * true the tap shows wind chill, gust, pressure, heat index and dew point and sets it false;
     * otherwise the first set returns and it is set true.
     */
    private void toggleDetails(View v) {
        if (detailsExpanded) {
            detailsExpanded = false;
            windLabel.setText(requireActivity().getString(R.string.advanced_wind_chill));
            windValue.setText(String.format("%s", weatherData.getWindChill(units)));

            humidityLabel.setText(requireActivity().getString(R.string.advanced_wind_gust));
            humidityValue.setText(String.format("%s", weatherData.getWindGust(units)));

            uvLabel.setText(requireActivity().getString(R.string.advanced_pressure));
            uvValue.setText(String.format("%s", weatherData.getPressure(units)));

            visibilityLabel.setText(requireActivity().getString(R.string.advanced_heat_index));
            visibilityValue.setText(String.format("%s", weatherData.getHeatIndex(units)));

            precipLabel.setText(requireActivity().getString(R.string.advanced_dew_point));
            precipValue.setText(String.format("%s", weatherData.getDewPoint(units)));

            return;
        }

        detailsExpanded = true;
        windLabel.setText(requireActivity().getString(R.string.feels_like_wind));
        windValue.setText(String.format("%s %s", weatherData.getWind(units), weatherData.getWindDir()));

        humidityLabel.setText(requireActivity().getString(R.string.text_humidity));
        humidityValue.setText(String.format("%s", weatherData.getHumidity()));

        uvLabel.setText(requireActivity().getString(R.string.advanced_uv_index));
        uvValue.setText(String.format("%s", weatherData.getUVIndex()));

        visibilityLabel.setText(requireActivity().getString(R.string.advanced_visibility));
        visibilityValue.setText(String.format("%s", weatherData.getVisibility(units)));

        precipLabel.setText(requireActivity().getString(R.string.advanced_precip_next_hours));
        precipValue.setText(String.format("%s", weatherData.getPrecipNextHour(units)));
    }

    /**
     * Logs the tag, sets or clears the override depending on whether the tag is the day-0 text,
     * then selects the day. Any exception, such as a slot without a tag, is recorded instead of
     * thrown.
     */
    private void onDaySelected(View v) {
        try {
            Log.e("WeatherViewFragmentTag", v.getTag().toString());
            if (v.getTag().toString()
                    .equalsIgnoreCase(getResources().getString(R.string.no_currently))) {
                selectedDayOverride = getResources().
                        getString(R.string.no_currently);

            } else {
                selectedDayOverride = "";
            }
            selectDay(v);
        } catch (Exception ex) {
            CrashReporter.recordException(ex);
        }
    }

    /**
     * Resolves the page index from arguments first, then saved state, then the host's current
     * index.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = requireActivity().getSharedPreferences("user_settings",
                Context.MODE_PRIVATE);

        firstHourIndex = 0;
        hasScrolledPastThird = false;

        if (getArguments() != null) {
            fragmentIndex = getArguments().getInt(fragmentIndexKey);
        } else if (savedInstanceState != null) {
            fragmentIndex = savedInstanceState.getInt(fragmentIndexKey);
        } else {
            fragmentIndex = HomeActivity.getCurrentIndex();
        }

        Utilities.log(getActivity(), "WeatherViewBugTag",
                "onCreate - fIndex: " + fragmentIndex);

        // One receiver is registered for five actions; the single unregisterReceiver in onDestroy
        // removes all five registrations.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(broadcastReceiver,
                new IntentFilter("native-ad-loaded"));

        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(broadcastReceiver,
                new IntentFilter("refresh_current_index_weather"));

        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(broadcastReceiver,
                new IntentFilter("start_spinner"));

        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(broadcastReceiver,
                new IntentFilter("stop_spinner"));

        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(broadcastReceiver,
                new IntentFilter("reset_fetch_in_progress"));
    }

    /**
     * Resolves the index again only if onCreate left it null, here checking saved state before
     * arguments, then the activity intent; the last fallback records an exception. Inflation,
     * binding and the first draw follow.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (fragmentIndex == null) {
            if (savedInstanceState != null) {
                fragmentIndex = savedInstanceState.getInt(fragmentIndexKey);
            } else if (getArguments() != null) {
                fragmentIndex = getArguments().getInt(fragmentIndexKey);
            } else if (requireActivity().getIntent().getExtras() != null) {
                fragmentIndex = requireActivity().getIntent()
                        .getExtras().getInt(fragmentIndexKey);
            } else {
                fragmentIndex = HomeActivity.getCurrentIndex();
                CrashReporter.recordException(new Exception("  fragment index initialized to 0 because " +
                        "getArguments and savedInstanceState returned null "));
            }
        }
        Utilities.log(getActivity(), "WeatherViewBugTag",
                "onCreateView - fIndex: " + fragmentIndex);
        View view = inflater.inflate(R.layout.fragment_weather_view, container, false);
        bindViews(view, savedInstanceState);
        // Set after bindViews, so the first draw inside bindViews labels day 0 with its full name;
        // later redraws show this text until a tap on another day clears it.
        selectedDayOverride = getResources().getString(R.string.no_currently);

        // Non-ad-free users get a feed unit built with its page id, placement name and mode,
        // placed in the feed container and asked to fetch content at once.
        if (!AppPrefs.isAdFree(requireContext())) {
            String pageId = requireActivity().getString(R.string.taboola_page_id);
            TBLClassicUnit feedUnit = Taboola.getClassicPage(pageId,
                            "article")
                    .build(
                            requireActivity(),
                            "Mobile Feed Article Thumbnails",
                            "alternating-thumbnails-a",
                            2,
                            new TBLClassicListener() {
                                @Override
                                public boolean onItemClick(
                                        String placementName,
                                        String itemId,
                                        String clickUrl,
                                        boolean isOrganic,
                                        String itemType) {
                                    // Each feed item click sends "app_not_exited" before the
                                    // library's default handling decides what the click does.
                                    LocalBroadcastManager.getInstance(requireActivity()).
                                            sendBroadcast(new Intent("app_not_exited"));
                                    return super.onItemClick(
                                            placementName,
                                            itemId,
                                            clickUrl,
                                            isOrganic,
                                            itemType);
                                }

                            });
            FrameLayout taboolaContainer = view.findViewById(R.id.taboola_container);
            taboolaContainer.addView(feedUnit);
            feedUnit.fetchContent();
        }

        // Only the page at the host's initial index fetches on creation, and only while the host
        // is still showing that index; other pages wait for a refresh broadcast or a call from the
        // host.
        if (fragmentIndex == HomeActivity.initialIndex) {
            if (HomeActivity.getCurrentIndex() == HomeActivity.initialIndex) {
                tryWeatherFetch("view pager initialization");
            }
        }
        return view;
    }

    /**
     * Each lifecycle callback from here through onStop forwards to radarMapView, which the map
     * view needs in order to start, pause and release its resources with the page.
     */
    @Override
    public void onDestroy() {
        Utilities.log(getActivity(), "WeatherViewBugTag",
                "onDestroy - fIndex: " + fragmentIndex);
        super.onDestroy();
        radarMapView.onDestroy();
        // Cancels this page's queued requests; it uses requireActivity and weatherData, so it
        // relies on both still being available at this point.
        clearVolleyRequests();
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onLowMemory() {
        Utilities.log(getActivity(), "WeatherViewBugTag",
                "onLowMemory - fIndex: " + fragmentIndex);
        super.onLowMemory();
        radarMapView.onLowMemory();
    }

    @Override
    public void onPause() {
        Utilities.log(getActivity(), "WeatherViewBugTag",
                "onPause - fIndex: " + fragmentIndex);
        super.onPause();
        radarMapView.onPause();
    }

    @Override
    public void onResume() {
        Utilities.log(getActivity(), "WeatherViewBugTag",
                "onResume - fIndex: " + fragmentIndex);
        super.onResume();
        radarMapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Utilities.log(getActivity(), "WeatherViewBugTag",
                "onSaveInstanceState - fIndex: " + fragmentIndex);
        super.onSaveInstanceState(outState);
        radarMapView.onSaveInstanceState(outState);
        // Saved so a page recreated without arguments can find its index in onCreate or
        // onCreateView.
        outState.putInt(fragmentIndexKey, fragmentIndex);
    }

    @Override
    public void onStart() {
        Utilities.log(getActivity(), "WeatherViewBugTag",
                "onStart - fIndex: " + fragmentIndex);
        super.onStart();
        if (radarMapView == null) {
            Utilities.log(getActivity(), "WeatherViewBugTag",
                    "onStart - is null on fIndex:" + fragmentIndex);
        }
        radarMapView.onStart();
    }

    @Override
    public void onStop() {
        Utilities.log(getActivity(), "WeatherViewBugTag",
                "onStop - fIndex: " + fragmentIndex);
        super.onStop();
        radarMapView.onStop();
        // Cleared so the next scroll past the radar after a restart loads fresh radar data.
        radarLoaded = false;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Utilities.log(getActivity(), "WeatherViewBugTag",
                "onViewStateRestored - fIndex: " + fragmentIndex);
        if (radarMapView == null) {
            Utilities.log(getActivity(), "WeatherViewBugTag",
                    "onViewStateRestored - is null on fIndex:" + fragmentIndex);
        }
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Runs on every scroll step and from onSelected. Each threshold is checked against the new y
     * in pixels, and several of them change the host's header and bottom bar.
     */
    @Override
    public void onScrollChanged(ObservableScrollView observableScrollView,
                                int x, int y, int oldX, int oldY) {

        // Back at the top, both ad slots may be filled again on the next pass down.
        if (y == 0) {
            nativeAdAShown = nativeAdBShown = Boolean.FALSE;
        }

        //refresh radar map once scrolled past the radar section
        if (y > radarSection.getY()) {
            // Both gates inside make repeated calls during one scroll harmless: the map is
            // requested once, and radar data loads once per style.
            refreshRadarIfReady();
        }

        // The alert banner takes taps only within the top 250 pixels; at exactly 250 neither
        // branch runs and the state stays as it was.
        if (alertsView.getVisibility() == View.VISIBLE) {
            if (y > 250 && alertsView.isClickable()) {
                alertsView.setClickable(false);
            } else if (y < 250 && !alertsView.isClickable()) {
                alertsView.setClickable(true);
            }
        }

        if (!AppPrefs.isAdFree(requireContext())) {
            // Slot A fills once per pass, when y is within 20 pixels of the slot's top and the
            // host has a queue for it; an empty queue still counts as shown, and a later
            // "native-ad-loaded" broadcast fills the slot then.
            if (y > (nativeAdLayoutA.getY() - 20)
                    && !nativeAdAShown
                    && ((HomeActivity) requireActivity()).nativeAdsA != null) {
                fillNativeAd(nativeAdLayoutA,
                        ((HomeActivity) requireActivity()).nativeAdsA, "A");
                nativeAdAShown = Boolean.TRUE;
            }
        }

        if (!AppPrefs.isAdFree(requireContext())) {
            if (y > (nativeAdLayoutB.getY() - 20)
                    && !nativeAdBShown
                    && ((HomeActivity) requireActivity()).nativeAdsB != null) {
                fillNativeAd(nativeAdLayoutB,
                        ((HomeActivity) requireActivity()).nativeAdsB, "B");
                nativeAdBShown = Boolean.TRUE;
            }
        }

        // The first time the list comes into view its rows are drawn; the flag stays set until the
        // next loadWeatherData.
        if (y > hoursContainer.getY() && !hoursListVisible) {
            hoursListVisible = true;
            hoursAdapter.notifyDataSetChanged();
        }

        // The host header hides after 10 pixels of scroll and returns at 10 or less.
        if (y > 10) { //10 pixels
            ((HomeActivity) requireActivity()).hideHeader();
        } else {
            ((HomeActivity) requireActivity()).showHeader();
            AppPrefs.isAdFree(requireContext());
        }

        // The analytics event is logged once, guarded by the flag in UserSettings.
        if (y > (screenHeightPx / 3)) {
            if (!userPrefs.isDataScrolled()) {
                userPrefs.setDataScrolled(true);
                Bundle bundle = new Bundle();
                FirebaseAnalytics.getInstance(requireActivity()).logEvent("an_ob_data_scrolled", bundle);
            }

            if (!hasScrolledPastThird) {
                hasScrolledPastThird = true;
            }
        }

        // With a 2400-pixel screen the bottom bar hides past 1800 pixels.
        if (y > (screenHeightPx / 4) * 3) {
            ((HomeActivity) requireActivity()).setBottomBarVisibility(View.GONE);
        } else {
            ((HomeActivity) requireActivity()).setBottomBarVisibility(View.VISIBLE);
        }

        // fade the header out over the first screen height
        if (y > 0 && y < screenHeightPx) {
            // Linear fade: at y 600 of 2400 the alpha is 1 - 0.25 = 0.75.
            float alpha = 1 - (float) (y / screenHeightPx);
            alpha = alpha < 0 ? 0 : alpha;
            headerContainer.setAlpha(alpha);
        } else if (y > screenHeightPx) {
            headerContainer.setAlpha(0f);
        } else {
            headerContainer.setAlpha(1f);
        }
    }

    /**
     * Empties a slot: the "baked_ad" placeholder is removed, then the ad tagged 99; banner views
     * (MaxAdView) are destroyed first, native views are only removed.
     */
    public void removeAd(LinearLayout layout) {
        View ad = layout.findViewWithTag("baked_ad");
        layout.removeView(ad);
        ad = layout.findViewWithTag(99);
        if (ad != null && ad.getClass() == MaxAdView.class) {
            ((MaxAdView) ad).destroy();
        }
        layout.removeView(ad);
    }

    public void scrollToY(int y) {
        mainScrollView.smoothScrollTo(0, y);
    }

    /**
     * Takes the head of the host's queue and removes it, so each ad is shown once, then puts it in
     * the slot. The "replenish_native_mrec" broadcast at the end is sent even when the queue was
     * empty or filling failed.
     */
    public void fillNativeAd(final LinearLayout nativeAdLayout, List adList, String addPosition) {
        try {
            if (adList.size() > 0) {
                Log.w("AD_DEBUG", String.format("fill native %s. Ads in queue:%d",
                        addPosition, adList.size()));
                Object adObject = adList.get(0);
                adList.remove(0);
                removeAd(nativeAdLayout);
                // Only the exact MaxNativeAdView class takes the white native branch; any other
                // object is cast to MaxAdView as a banner.
                if (adObject.getClass() == MaxNativeAdView.class) {
                    nativeAdLayout.setBackgroundColor(Color.WHITE);
                    MaxNativeAdView nativeAdView = (MaxNativeAdView) adObject;
                    nativeAdView.setTag(99);
                    nativeAdLayout.addView(nativeAdView);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                            nativeAdView.getLayoutParams();
                    params.setMargins(0, Utilities.dpToPx(10), 0,
                            Utilities.dpToPx(10));
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    nativeAdView.setLayoutParams(params);
                } else {
                    // Banners get a black background and auto-refresh stopped once placed; both
                    // branches tag the view 99 and centre it with 10 dp margins above and below.
                    nativeAdLayout.setBackgroundColor(Color.BLACK);
                    MaxAdView nativeAdView = (MaxAdView) adObject;
                    nativeAdView.setTag(99);
                    nativeAdLayout.addView(nativeAdView);
                    nativeAdView.stopAutoRefresh();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                            nativeAdView.getLayoutParams();
                    params.setMargins(0, Utilities.dpToPx(10),
                            0, Utilities.dpToPx(10));
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    nativeAdView.setLayoutParams(params);
                }
            }
        } catch (Exception ex) {
            Log.e("AD_DEBUG", ex.getLocalizedMessage());
            CrashReporter.recordException(ex);
        }
        Intent intent = new Intent("replenish_native_mrec");
        intent.putExtra("add_position", addPosition);
        LocalBroadcastManager.getInstance(requireActivity()).
                sendBroadcast(intent);
    }

    /**
     * Rows for the hourly list: time, condition icon, temperature and chance of precipitation.
     */
    public class HourlyForecastAdapter extends ArrayAdapter {

        /**
         * Added to the row position when reading items; it is fixed at construction.
         */
        int hourOffset;

        public HourlyForecastAdapter(ArrayList weatherDataObjects, int hourOffset) {
            super(requireActivity(), 0, weatherDataObjects);
            this.hourOffset = hourOffset;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = requireActivity().
                        getLayoutInflater().
                        inflate(R.layout.hourly_forecast_row_layout, null);
            }

            // Item lookup is shifted by hourOffset. Row 0 shows list item hourOffset.
            WeatherDataObjectHour weatherDataObjectHour = (WeatherDataObjectHour)
                    getItem(position + hourOffset);

            StyledTextView hour = convertView
                    .findViewById(R.id.hourly_forecast_hour);
            hour.setText(weatherDataObjectHour.getHour());

            ImageView conditionIcon = convertView
                    .findViewById(R.id.hour_data_icon);

            conditionIcon.setImageResource(WeatherAPIHelper.getWeatherIconRes(
                    weatherDataObjectHour.getConditionCode(),
                            WeatherAPIHelper.IconSize.SMALL,
                            weatherDataObjectHour.isNight(),
                            requireActivity()));

            StyledTextView temperature = convertView
                    .findViewById(R.id.hour_data_temp);
            temperature.setText(String.format("%s\u00B0",
                    weatherDataObjectHour.getTemp(units)));

            StyledTextView pop = convertView
                    .findViewById(R.id.hour_data_pop_text);
            // First drawn as the raw value with a percent sign, then refined below.
            pop.setText(String.format("%s%%", weatherDataObjectHour.getPop()));

            ImageView popIcon = convertView
                    .findViewById(R.id.hour_data_pop_icon);

            try {
                // "--" and "NA" stay as text in grey. Numbers under 5 become 0, so "3" shows "0%"
                // in grey and "40" shows "40%" in aqua; a value that does not parse shows "--" in
                // grey and is recorded.
                if (!weatherDataObjectHour.getPop().equals("--") && !weatherDataObjectHour.getPop().equals("NA")) {
                    int value = Integer.parseInt(weatherDataObjectHour.getPop());

                    // Treat a PoP under 5 as zero
                    if (value < 5) {
                        value = 0;
                    }

                    pop.setText(String.format("%d%%", value));
                    if (value > 0) {
                        pop.setTextAppearance(requireActivity(), R.style.Aqua);
                        popIcon.setImageResource(R.drawable.ic_raindrop_aqua);
                    } else {
                        pop.setTextAppearance(requireActivity(), R.style.DarkGrayAccentHeavy);
                        popIcon.setImageResource(R.drawable.ic_raindrop_gray);
                    }
                } else {
                    pop.setTextAppearance(requireActivity(), R.style.DarkGrayAccentHeavy);
                    popIcon.setImageResource(R.drawable.ic_raindrop_gray);
                    pop.setText(weatherDataObjectHour.getPop());
                }
            } catch (Exception ex) {
                CrashReporter.recordException(ex);
                pop.setTextAppearance(requireActivity(), R.style.DarkGrayAccentHeavy);
                popIcon.setImageResource(R.drawable.ic_raindrop_gray);
                pop.setText("--");
            }

            return convertView;
        }
    }

    /**
     * A new style has no radar layers, so radarLoaded is cleared before loadRadar adds data to it.
     */
    private void onStyleLoaded(MapboxMap mapboxMap, Style style) {
        mapStyleLoaded = true;
        mapLoading = false;
        radarLoaded = false;
        loadRadar(mapboxMap);
    }

    /**
     * First gate: true only before the map has been requested at all, which sends
     * refreshRadarIfReady to startRadarLoad.
     */
    private boolean canRefreshRadar() {
        // map style neither loaded nor loading, and no failure shown
        return !mapStyleLoaded && !mapLoading && radarFailedLayout.getVisibility() == View.GONE;
    }

    /**
     * Second gate: style loaded, map kept and no map request running; then only the radar data
     * needs loading.
     */
    private boolean isRadarReady() {
        return mapStyleLoaded && mapboxMap != null && !mapLoading;
    }

    /**
     * Starts one radar data request. It is skipped when data is already loaded, a request is
     * pending or the failure panel is showing; the pending flag is set before the async call so
     * that scroll events during the request return here at once.
     */
    private void loadRadar(MapboxMap mapboxMap) {
        if (!radarLoaded && !radarRequestPending && radarFailedLayout.getVisibility() == View.GONE) {
            radarRequestPending = true;
            radarLoadingBar.setVisibility(View.VISIBLE);
            RadarInfo info = RadarInfo.getInstance();
            info.loadRadarData(getActivity(), new RadarInfo.RadarDataCallback() {

                // Adds one raster source and layer for the given tile URL key, e.g. key K gives
                // "K-source" and "K-layer". A key already present leaves the style unchanged, so
                // the current layer stays on top.
                private static void addRasterLayer(String mapURL, Style loadedMapStyle) {

                    for (Layer layer : loadedMapStyle.getLayers()) {
                        layer.getId();
                    }

                    String rasterSourceId = mapURL + "-source";
                    String rasterLayerId = mapURL + "-layer";

                    // If no previous source, add both the source and its layer
                    if (loadedMapStyle.getSource(rasterSourceId) == null) {
                        // A TileSet takes the TileJSON version string and the tile URL template.
                        TileSet options = new TileSet(
                                "2.1.0",
                                mapURL);
                        loadedMapStyle.addSource(new RasterSource(rasterSourceId, options));
                        Layer rasterLayer = new RasterLayer(
                                rasterLayerId,
                                rasterSourceId
                        );
                        // Drawn at 70% opacity below the "Town labels" layer, so the labels stay
                        // readable over the radar.
                        rasterLayer.setProperties(PropertyFactory.rasterOpacity(0.7f));
                        loadedMapStyle.addLayerBelow(rasterLayer, "Town labels");

                        /* hide the other raster layers */
                        for (Layer layer : loadedMapStyle.getLayers()) {
                            if (layer instanceof RasterLayer) {
                                if (!layer.getId().equals(rasterLayerId)) {
                                    layer.setProperties(PropertyFactory.visibility("none"));
                                }
                            }
                        }
                    }
                }

                // Only the key is used to build the layer; images, times and the other arguments
                // are ignored. The getStyle callback adds the layer to the map passed into
                // loadRadar.
                @Override
                public void onDataLoaded(List images, List times, long currentTime, String animKey, int overlay, boolean isFetching, boolean isFresh) {
                    radarLoadingBar.setVisibility(View.GONE);
                    radarRequestPending = false;
                    radarLoaded = true;
                    mapboxMap.getStyle(style -> addRasterLayer(animKey, style));
                }

                @Override
                public void onLoadStarted() {
                }

                // Shows the failure panel, which blocks both radar gates until the retry button
                // hides it; the exception is recorded.
                @Override
                public void onDataLoadFailed(Exception e) {
                    radarLoadingBar.setVisibility(View.GONE);
                    radarFailedLayout.setVisibility(View.VISIBLE);
                    radarRequestPending = false;
                    radarLoaded = false;
                    CrashReporter.recordException(e);
                }
            });
        }
    }

    /**
     * Stores the map, centres it on the entry's coordinates at zoom 9, then loads the style whose
     * URL comes from the remote config key "map_style_url"; the style callback leads to
     * onStyleLoaded and then loadRadar.
     */
    private void onMapReady(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        double lat = weatherData.getLat();
        double lon = weatherData.getLng();

        Utilities.log(getActivity(), "RadarMap", "lat: " + lat + " lng: " + lon);
        LatLng latLng = new LatLng(lat, lon);
        double zoomLevel = 9.0;
        CameraPosition pos = new CameraPosition.Builder()
                .target(latLng)
                .zoom(zoomLevel)
                .build();

        mapboxMap.setCameraPosition(pos);

        mapboxMap.getUiSettings().H0(false);
        mapboxMap.getUiSettings().L0(false);
        mapboxMap.getUiSettings().E0(false);
        mapboxMap.getUiSettings().I0(false);
        mapboxMap.getUiSettings().z0(false);
        mapboxMap.getUiSettings().i0(53);

        String mapUrl = FirebaseRemoteConfig.getInstance().getString("map_style_url");
        Utilities.log(getActivity(), "RadarMap", "style: " + mapUrl);
        mapboxMap.setStyle(mapUrl,
                style -> onStyleLoaded(mapboxMap, style));
    }

    /**
     * Jumps without animation to a y equal to the scroll view's top offset in its parent; the null
     * check lets the host call it before the view exists.
     */
    public void scrollToTop() {
        if (mainScrollView != null) {
            mainScrollView.scrollTo(0, mainScrollView.getTop());
        }
    }

    /**
     * Hiding the failure panel re-opens both gates, so the refresh either requests the map or only
     * reloads the radar data.
     */
    private void retryRadarLoad() {
        radarFailedLayout.setVisibility(View.GONE);
        radarLoadingBar.setVisibility(View.VISIBLE);
        refreshRadarIfReady();
    }

    /**
     * Chooses the radar step: no map yet starts the map request, a ready map reloads only the
     * data, and anything else (map loading, failure shown) does nothing.
     */
    public void refreshRadarIfReady() {
        if (canRefreshRadar()) {
            startRadarLoad();
            return;
        }
        if (isRadarReady()) {
            loadRadar(mapboxMap);
        }
    }

    /**
     * mapLoading is set before getMapAsync so scroll callbacks that arrive while the map is
     * created do not request it again.
     */
    private void startRadarLoad() {
        mapLoading = true;
        radarMapView.getMapAsync(getMapReadyCallback());
        radarLoadingBar.setVisibility(View.VISIBLE);
    }


    /**
     * Redraws the whole page from this page's repository entry; it needs the fragment attached and
     * bindViews done. An empty repository shows an error and throws; an index past the end throws
     * only when this is the page on screen and otherwise returns without drawing. Errors while
     * drawing hide the spinner and are rethrown.
     */
    public void loadWeatherData() throws Exception {
        hasScrolledPastThird = false;
        hoursListVisible = false;
        int weatherArraySize = WeatherDataRepository.getInstance(
                requireActivity()).getWeatherDataList().size();
        if (weatherArraySize == 0) {
            ((HomeActivity) requireActivity()).showError(R.string.text_critical_error,
                    R.string.uninitialized_variable_text, 0,
                    66, requireActivity());
            hideFetchSpinner();
            throw new Exception("WeatherDataArray has 0 items.");
        } else if (fragmentIndex >= weatherArraySize) {
            hideFetchSpinner();
            HomeActivity home = (HomeActivity) requireActivity();
            if (HomeActivity.getCurrentIndex() == fragmentIndex) {
                home.showError(R.string.text_critical_error,
                        R.string.uninitialized_variable_text, 0, 63, requireActivity());
                throw new Exception("index out of bounds:" + fragmentIndex + "/" +
                        WeatherDataRepository.getInstance(requireActivity()).getWeatherDataList().size() +
                        "on loadWeatherData()");
            }
        } else {
            try {
                weatherData = WeatherDataRepository.getInstance(requireActivity()).getWeatherData(fragmentIndex);
                // Units are read again on every redraw, so a settings change shows on the next
                // load.
                if (AppPrefs.isMetric(requireActivity())) {
                    units = WeatherDataObject.Units.METRIC;
                } else {
                    units = WeatherDataObject.Units.US;
                }
                // Reset because the grid is redrawn with the first set below.
                detailsExpanded = true;
                String mainTemp;
                if (weatherData.getTemperature(units) == null) {
                    mainTemp = "--";
                } else {
                    String temperature = weatherData.getTemperature(units);
                    // Use a space for 3 character temperatures.
                    if (temperature.length() == 3) {
                        // A three-character value is prefixed with one space; the font size still
                        // comes from the unpadded length.
                        mainTemp = " " + temperature;
                    } else {
                        mainTemp = temperature;
                    }
                    // Font size in pixels from scaleHeight, which is 0 until the first layout
                    // change.
                    double ratio = computeTextScale(temperature);
                    mainTempView.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, (int) (scaleHeight * ratio)
                    );
                }
                mainTempView.setText(mainTemp);

                // A null or empty city keeps the text already shown, the placeholder on a first
                // load.
                if (weatherData.getCity() != null && weatherData.getCity().length() > 0) {
                    cityNameView.setText(weatherData.getCity());
                }

                if (weatherData.getCurrentCondition() != null &&
                        weatherData.getCurrentCondition().length() > 0) {
                    String currentCondition = weatherData.getCurrentCondition();
                    conditionView.setText(currentCondition);
                }


                // "high  |  low"
                try {
                    // If either getter throws, the header shows "--  |  --", which the day-0 block
                    // below can replace.
                    highLowView.setText(String.format("%s  |  %s",
                            weatherData.getTemperatureHigh(units),
                            weatherData.getTemperatureLow(units)));
                } catch (Exception ex) {
                    CrashReporter.recordException(ex);
                    highLowView.setText(String.format("%s  |  %s",
                            "--",
                            "--"));
                }

                // Several alerts show the count text; a single alert shows its title; the banner's
                // click opens the alert list or the alert's link.
                if (weatherData.isHasAlerts()) {
                    alertsView.setVisibility(View.VISIBLE);
                    alertIcon.setVisibility(View.VISIBLE);
                    alertText.setVisibility(View.VISIBLE);
                    alertsView.setOnClickListener(
                            view -> onAlertsClick(view));
                    List<WeatherAlert> alerts = weatherData.getWeatherAlertsList();
                    if (alerts.size() > 1) {
                        int count = alerts.size();
                        String resourceString = getResources().getString(R.string.notification_weather_alert_count_message);
                        String finalString = String.format(Locale.getDefault(), resourceString, count);
                        alertText.setText(finalString);
                    } else if (alerts.size() == 1) {
                        alertText.setText(alerts.get(0).getTitle());
                    }
                } else {
                    alertsView.setVisibility(View.INVISIBLE);
                    alertIcon.setVisibility(View.INVISIBLE);
                    alertText.setVisibility(View.INVISIBLE);
                }

                // Current time formatted in the location's time zone with the device locale.
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, h:mm aa zzz",
                        Locale.getDefault());
                TimeZone timeZone = TimeZone.getTimeZone(weatherData.getTimeZone());
                sdf.setTimeZone(timeZone);
                Calendar calendar = Calendar.getInstance();
                dateText.setText(sdf.format(calendar.getTime()));

                cityText.setText(weatherData.getCity());
                conditionText.setText(weatherData.getCurrentCondition());

                tempText.setText(mainTemp);

                // The details grid starts on its first set, matching detailsExpanded reset above.
                feelsLikeText.setText(String.format("%s %s",
                        requireActivity().getString(R.string.text_feels_like),
                        weatherData.getFeelsLike(units)));

                windLabel.setText(requireActivity().getString(R.string.feels_like_wind));
                windValue.setText(String.format("%s %s",
                        weatherData.getWind(units), weatherData.getWindDir()));

                humidityLabel.setText(requireActivity().getString(R.string.text_humidity));
                humidityValue.setText(String.format("%s", weatherData.getHumidity()));

                uvLabel.setText(requireActivity().getString(R.string.advanced_uv_index));
                uvValue.setText(String.format("%s", weatherData.getUVIndex()));

                visibilityLabel.setText(requireActivity().getString(R.string.advanced_visibility));
                visibilityValue.setText(String.format("%s", weatherData.getVisibility(units)));

                precipLabel.setText(requireActivity().
                        getString(R.string.advanced_precip_next_hours));
                precipValue.setText(String.format("%s", weatherData.getPrecipNextHour(units)));

                // Seven slots are filled from the days list where an entry exists and with
                // placeholders otherwise; slot 0 uses the no_currently label and tag instead of a
                // day name.
                if (weatherData.getDaysArray() != null) {
                    if (weatherData.getDaysArray().size() >= 1) {
                        WeatherDataObjectDay weatherDataObjectDay =
                                weatherData.getDaysArray().get(0);
                        // "--  |  --" contains "-- ", so the fallback text or any header high
                        // shown as "--" is replaced by day 0's high and low.
                        if (highLowView.getText().toString().contains("-- ")) {
                            try {
                                highLowView.setText(String.format("%s  |  %s",
                                        weatherDataObjectDay.getHigh(units),
                                        weatherDataObjectDay.getLow(units)));
                            } catch (Exception e) {
                                CrashReporter.recordException(e);
                            }
                        }
                        // Slot 0 is marked as selected on every load; selectDay below draws its
                        // panel.
                        day0Layout.setBackgroundColor(0x80000000);
                        day0Label.setText(getString(R.string.no_currently));
                        day0Layout.setTag(getString(R.string.no_currently));
                        day0Icon.setImageResource(WeatherAPIHelper.getWeatherIconRes(
                                weatherDataObjectDay.getConditionCode(),
                                WeatherAPIHelper.IconSize.LARGE,
                                                false, requireActivity()));

                        day0High.setText(String.format("%s%s",
                                padToWidth(weatherDataObjectDay.getHigh(units)),
                                weatherDataObjectDay.getHigh(units)));

                        day0Low.setText(String.format("%s%s",
                                weatherDataObjectDay.getLow(units),
                                padToWidth(weatherDataObjectDay.getLow(units))));
                        day0Pop.setText(String.format("%s%%", weatherDataObjectDay.getPop()));

                        // A PoP that is not a whole number, such as "--", throws here; the outer
                        // catch hides the spinner and rethrows, so the rest of the page is not
                        // redrawn.
                        if (Integer.parseInt(weatherDataObjectDay.getPop()) > 0) {
                            day0Pop.setTextAppearance(requireActivity(), R.style.Aqua16);
                            day0PopIcon.setImageResource(R.drawable.ic_raindrop_aqua);
                        } else {
                            day0Pop.setTextAppearance(requireActivity(), R.style.DarkGray16);
                            day0PopIcon.setImageResource(R.drawable.ic_raindrop_gray);
                        }
                    } else {
                        day0Label.setText("--");
                        day0Icon.setImageResource(R.drawable.unknown);
                        day0High.setText("N/A");
                        day0Low.setText("N/A");
                        day0Pop.setText("N/A");
                        day0Icon.setImageResource(WeatherAPIHelper.getWeatherIconRes("unknown",
                                WeatherAPIHelper.IconSize.LARGE,
                                false, requireActivity()));
                        day0Pop.setTextAppearance(requireActivity(), R.style.DarkGray16);
                        day0PopIcon.setImageResource(R.drawable.ic_raindrop_gray);
                    }

                    // Slots 1 to 6 use the entry's day name as both label and tag; that tag is
                    // what findFirstHourIndex matches.
                    if (weatherData.getDaysArray().size() >= 2) {
                        WeatherDataObjectDay weatherDataObjectDay =
                                weatherData.getDaysArray().get(1);
                        day1Label.setText(weatherDataObjectDay.getDay());
                        day1Layout.setTag(weatherDataObjectDay.getDay());
                        day1Icon.setImageResource(WeatherAPIHelper.getWeatherIconRes(weatherDataObjectDay.getConditionCode(),
                                WeatherAPIHelper.IconSize.LARGE,
                                        false, requireActivity()));
                        day1High.setText(String.format("%s%s",
                                padToWidth(weatherDataObjectDay.getHigh(units)),
                                weatherDataObjectDay.getHigh(units)));
                        day1Low.setText(String.format("%s%s",
                                weatherDataObjectDay.getLow(units),
                                padToWidth(weatherDataObjectDay.getLow(units))));
                        day1Pop.setText(String.format("%s%%", weatherDataObjectDay.getPop()));

                        if (Integer.parseInt(weatherDataObjectDay.getPop()) > 0) {
                            day1Pop.setTextAppearance(requireActivity(), R.style.Aqua16);
                            day1PopIcon.setImageResource(R.drawable.ic_raindrop_aqua);
                        } else {
                            day1Pop.setTextAppearance(requireActivity(), R.style.DarkGray16);
                            day1PopIcon.setImageResource(R.drawable.ic_raindrop_gray);
                        }
                    } else {
                        // The placeholder branch leaves the slot's tag as it was, so a later tap
                        // uses the tag from an earlier load or, if none was set, fails in
                        // selectDay.
                        day1Label.setText("--");
                        day1Icon.setImageResource(R.drawable.unknown);
                        day1High.setText("N/A");
                        day1Low.setText("N/A");
                        day1Pop.setText("N/A");
                        day1Icon.setImageResource(WeatherAPIHelper.getWeatherIconRes(
                                "unknown",
                                WeatherAPIHelper.IconSize.LARGE,
                                false,
                                requireActivity()));
                        day1Pop.setTextAppearance(requireActivity(), R.style.DarkGray16);
                        day1PopIcon.setImageResource(R.drawable.ic_raindrop_gray);
                    }

                    if (weatherData.getDaysArray().size() >= 3) {
                        WeatherDataObjectDay weatherDataObjectDay = weatherData.getDaysArray().get(2);
                        day2Label.setText(weatherDataObjectDay.getDay());
                        day2Layout.setTag(weatherDataObjectDay.getDay());
                        day2Icon.setImageResource(WeatherAPIHelper.getWeatherIconRes(weatherDataObjectDay.getConditionCode(),
                                WeatherAPIHelper.IconSize.LARGE,
                                        false, requireActivity()));
                        day2High.setText(String.format("%s%s",
                                padToWidth(weatherDataObjectDay.getHigh(units)),
                                weatherDataObjectDay.getHigh(units)));
                        day2Low.setText(String.format("%s%s",
                                weatherDataObjectDay.getLow(units),
                                padToWidth(weatherDataObjectDay.getLow(units))));
                        day2Pop.setText(String.format("%s%%",
                                weatherDataObjectDay.getPop()));
                        if (Integer.parseInt(weatherDataObjectDay.getPop()) > 0) {
                            day2Pop.setTextAppearance(requireActivity(), R.style.Aqua16);
                            day2PopIcon.setImageResource(R.drawable.ic_raindrop_aqua);
                        } else {
                            day2Pop.setTextAppearance(requireActivity(), R.style.DarkGray16);
                            day2PopIcon.setImageResource(R.drawable.ic_raindrop_gray);
                        }
                    } else {
                        day2Label.setText("--");
                        day2Icon.setImageResource(R.drawable.unknown);
                        day2High.setText("N/A");
                        day2Low.setText("N/A");
                        day2Pop.setText("N/A");
                        day2Icon.setImageResource(WeatherAPIHelper.getWeatherIconRes("unknown",
                                WeatherAPIHelper.IconSize.LARGE,
                                false, requireActivity()));
                        day2Pop.setTextAppearance(requireActivity(), R.style.DarkGray16);
                        day2PopIcon.setImageResource(R.drawable.ic_raindrop_gray);
                    }

                    if (weatherData.getDaysArray().size() >= 4) {
                        WeatherDataObjectDay weatherDataObjectDay = weatherData.getDaysArray().get(3);
                        day3Label.setText(weatherDataObjectDay.getDay());
                        day3Layout.setTag(weatherDataObjectDay.getDay());
                        day3Icon.setImageResource(WeatherAPIHelper.getWeatherIconRes(weatherDataObjectDay.getConditionCode(),
                                WeatherAPIHelper.IconSize.LARGE,
                                        false, requireActivity()));
                        day3High.setText(String.format("%s%s",
                                padToWidth(weatherDataObjectDay.getHigh(units)),
                                weatherDataObjectDay.getHigh(units)));
                        day3Low.setText(String.format("%s%s",
                                weatherDataObjectDay.getLow(units),
                                padToWidth(weatherDataObjectDay.getLow(units))));
                        day3Pop.setText(String.format("%s%%",
                                weatherDataObjectDay.getPop()));
                        if (Integer.parseInt(weatherDataObjectDay.getPop()) > 0) {
                            day3Pop.setTextAppearance(requireActivity(), R.style.Aqua16);
                            day3PopIcon.setImageResource(R.drawable.ic_raindrop_aqua);
                        } else {
                            day3Pop.setTextAppearance(requireActivity(), R.style.DarkGray16);
                            day3PopIcon.setImageResource(R.drawable.ic_raindrop_gray);
                        }
                    } else {
                        day3Label.setText("--");
                        day3Icon.setImageResource(R.drawable.unknown);
                        day3High.setText("N/A");
                        day3Low.setText("N/A");
                        day3Pop.setText("N/A");
                        day3Icon.setImageResource(WeatherAPIHelper.getWeatherIconRes("unknown",
                                WeatherAPIHelper.IconSize.LARGE,
                                false, requireActivity()));
                        day3Pop.setTextAppearance(requireActivity(), R.style.DarkGray16);
                        day3PopIcon.setImageResource(R.drawable.ic_raindrop_gray);
                    }

                    if (weatherData.getDaysArray().size() >= 5) {
                        WeatherDataObjectDay weatherDataObjectDay =
                                weatherData.getDaysArray().get(4);
                        day4Label.setText(weatherDataObjectDay.getDay());
                        day4Layout.setTag(weatherDataObjectDay.getDay());
                        day4Icon.setImageResource(WeatherAPIHelper.getWeatherIconRes(weatherDataObjectDay.getConditionCode(),
                                WeatherAPIHelper.IconSize.LARGE,
                                        false, requireActivity()));
                        day4High.setText(String.format("%s%s",
                                padToWidth(weatherDataObjectDay.getHigh(units)),
                                weatherDataObjectDay.getHigh(units)));
                        day4Low.setText(String.format("%s%s",
                                weatherDataObjectDay.getLow(units),
                                padToWidth(weatherDataObjectDay.getLow(units))));

                        day4Pop.setText(String.format("%s%%", weatherDataObjectDay.getPop()));

                        if (Integer.parseInt(weatherDataObjectDay.getPop()) > 0) {
                            day4Pop.setTextAppearance(requireActivity(), R.style.Aqua16);
                            day4PopIcon.setImageResource(R.drawable.ic_raindrop_aqua);
                        } else {
                            day4Pop.setTextAppearance(requireActivity(), R.style.DarkGray16);
                            day4PopIcon.setImageResource(R.drawable.ic_raindrop_gray);
                        }
                    } else {
                        day4Label.setText("--");
                        day4Icon.setImageResource(R.drawable.unknown);
                        day4High.setText("N/A");
                        day4Low.setText("N/A");
                        day4Pop.setText("N/A");
                        day4Icon.setImageResource(WeatherAPIHelper.getWeatherIconRes("unknown",
                                WeatherAPIHelper.IconSize.LARGE,
                                false, requireActivity()));
                        day4Pop.setTextAppearance(requireActivity(), R.style.DarkGray16);
                        day4PopIcon.setImageResource(R.drawable.ic_raindrop_gray);
                    }

                    if (weatherData.getDaysArray().size() >= 6) {
                        WeatherDataObjectDay weatherDataObjectDay = weatherData.getDaysArray().get(5);
                        day5Label.setText(weatherDataObjectDay.getDay());
                        day5Layout.setTag(weatherDataObjectDay.getDay());
                        day5Icon.setImageResource(WeatherAPIHelper.getWeatherIconRes(weatherDataObjectDay.getConditionCode(),
                                WeatherAPIHelper.IconSize.LARGE,
                                        false, requireActivity()));
                        day5High.setText(String.format("%s%s",
                                padToWidth(weatherDataObjectDay.getHigh(units)),
                                weatherDataObjectDay.getHigh(units)));
                        day5Low.setText(String.format("%s%s",
                                weatherDataObjectDay.getLow(units),
                                padToWidth(weatherDataObjectDay.getLow(units))));

                        day5Pop.setText(String.format("%s%%", weatherDataObjectDay.getPop()));

                        if (Integer.parseInt(weatherDataObjectDay.getPop()) > 0) {
                            day5Pop.setTextAppearance(requireActivity(), R.style.Aqua16);
                            day5PopIcon.setImageResource(R.drawable.ic_raindrop_aqua);
                        } else {
                            day5Pop.setTextAppearance(requireActivity(), R.style.DarkGray16);
                            day5PopIcon.setImageResource(R.drawable.ic_raindrop_gray);
                        }
                    } else {
                        day5Label.setText("--");
                        day5Icon.setImageResource(R.drawable.unknown);
                        day5High.setText("N/A");
                        day5Low.setText("N/A");
                        day5Pop.setText("N/A");
                        day5Icon.setImageResource(WeatherAPIHelper.getWeatherIconRes("unknown",
                                WeatherAPIHelper.IconSize.LARGE, false, requireActivity()));
                        day5Pop.setTextAppearance(requireActivity(), R.style.DarkGray16);
                        day5PopIcon.setImageResource(R.drawable.ic_raindrop_gray);
                    }

                    if (weatherData.getDaysArray().size() >= 7) {
                        WeatherDataObjectDay weatherDataObjectDay = weatherData.getDaysArray().get(6);
                        day6Label.setText(weatherDataObjectDay.getDay());
                        day6Layout.setTag(weatherDataObjectDay.getDay());
                        day6Icon.setImageResource(WeatherAPIHelper.getWeatherIconRes(weatherDataObjectDay.getConditionCode(),
                                WeatherAPIHelper.IconSize.LARGE,
                                        false, requireActivity()));
                        day6High.setText(String.format("%s%s",
                                padToWidth(weatherDataObjectDay.getHigh(units)),
                                weatherDataObjectDay.getHigh(units)));
                        day6Low.setText(String.format("%s%s",
                                weatherDataObjectDay.getLow(units),
                                padToWidth(weatherDataObjectDay.getLow(units))));
                        day6Pop.setText(String.format("%s%%", weatherDataObjectDay.getPop()));

                        if (Integer.parseInt(weatherDataObjectDay.getPop()) > 0) {
                            day6Pop.setTextAppearance(requireActivity(), R.style.Aqua16);
                            day6PopIcon.setImageResource(R.drawable.ic_raindrop_aqua);
                        } else {
                            day6Pop.setTextAppearance(requireActivity(), R.style.DarkGray16);
                            day6PopIcon.setImageResource(R.drawable.ic_raindrop_gray);
                        }
                    } else {
                        day6Label.setText("--");
                        day6Icon.setImageResource(R.drawable.unknown);
                        day6High.setText("N/A");
                        day6Low.setText("N/A");
                        day6Pop.setText("N/A");
                        day6Icon.setImageResource(WeatherAPIHelper.getWeatherIconRes("unknown",
                                WeatherAPIHelper.IconSize.LARGE, false, requireActivity()));
                        day6Pop.setTextAppearance(requireActivity(), R.style.DarkGray16);
                        day6PopIcon.setImageResource(R.drawable.ic_raindrop_gray);
                    }
                }
                // Set again outside the days check so selectDay below has a tag even when the days
                // list is null.
                day0Layout.setTag(getString(R.string.no_currently));
                // Draws day 0's panel and sets hourItems to day 0's 24-hour window from index 0.
                selectDay(day0Layout);
                // Clearing the adapter empties hourItems, its backing list; the list is then
                // refilled with every hour, and the fixed list height limits how many rows are
                // seen.
                hoursAdapter.clear();
                hourItems.clear();
                if (weatherData.getHoursArrays() != null) {

                    hourItems.addAll(weatherData.getHoursArrays());

                    // With fewer hours than rows the list is sized to its hours, the footer shows
                    // and the 12/23 toggle is hidden; 8 hours with 87-pixel rows gives 696 px.
                    if (weatherData.getHoursArrays().size() < visibleHourCount) {
                        hoursFooter.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams hourListParams = (LinearLayout.LayoutParams)
                                hoursList.getLayoutParams();
                        hourListParams.height = hourRowHeightPx * weatherData.getHoursArrays().size();
                        hoursList.setLayoutParams(hourListParams);
                        showMoreHoursLayout.setVisibility(View.GONE);
                    } else {

                        LinearLayout.LayoutParams hourListParams = (LinearLayout.LayoutParams)
                                hoursList.getLayoutParams();

                        // The height is set only when it differs, to avoid a relayout on every
                        // redraw.
                        if (hourListParams.height != hourRowHeightPx * visibleHourCount) {
                            hourListParams.height = hourRowHeightPx * visibleHourCount;
                            hoursList.setLayoutParams(hourListParams);
                        }

                        hoursFooter.setVisibility(View.GONE);
                        showMoreHoursLayout.setVisibility(View.VISIBLE);
                    }
                }

                DateFormat dateFormat = new SimpleDateFormat("h:mm aa",
                        Locale.getDefault());
                dateFormat.setTimeZone(timeZone);

                // "--" marks missing sun times and blanks both rows; otherwise both values must
                // parse as long numbers, which the repository turns into calendars in the
                // location's zone.
                if (weatherData.getSunrise().equals("--")) {
                    sunriseText.setText("--");
                    sunsetText.setText("--");
                } else {
                    String timeZoneId = weatherData.getTimeZone();
                    Calendar sunriseCalendar =
                            WeatherDataRepository.getInstance(requireActivity())
                                    .getCalendar(Long.parseLong(weatherData.getSunrise()), timeZoneId);
                    Calendar sunsetCalendar =
                            WeatherDataRepository.getInstance(requireActivity())
                                    .getCalendar(Long.parseLong(weatherData.getSunset()), timeZoneId);
                    Date sunriseDate = sunriseCalendar.getTime();
                    Date sunsetDate = sunsetCalendar.getTime();
                    sunriseText.setText(String.format("%s %s",
                            requireActivity().getString(R.string.weatherview_sunrise_caption),
                            dateFormat.format(sunriseDate)));
                    sunsetText.setText(String.format("%s %s",
                            requireActivity().getString(R.string.weatherview_sunset_caption),
                            dateFormat.format(sunsetDate)));
                }

                // An empty moon phase hides both the text and the icon; otherwise the text is set,
                // the icon is chosen from the phase code, and the text is made visible.
                if (weatherData.getMoonPhase().isEmpty()) {
                    moonPhaseText.setVisibility(View.GONE);
                    moonPhaseIcon.setVisibility(View.GONE);
                } else {
                    moonPhaseText.setText(weatherData.getMoonPhase());
                    String moonPhaseCode = weatherData.getMoonPhaseCode();
                    moonPhaseIcon.setImageResource(WeatherAPIHelper.getMoonPhaseIcon(moonPhaseCode));
                    moonPhaseText.setVisibility(View.VISIBLE);
                }

                // A failure in the data-source line is recorded without aborting the rest of the
                // redraw.
                try {
                    updateDataSource();
                } catch (Exception e) {
                    CrashReporter.recordException(e);
                }
            } catch (Exception ex) {
                hideFetchSpinner();
                throw ex;
            }
        }
    }

    /**
     * Rewrites the header date, then builds the "updated ... ago" line from the entry's last
     * refresh time and its data source name, which stays "Unknown Source" if none is set. Errors
     * are recorded and rethrown.
     */
    public void updateDataSource() {
        String dataSource = "Unknown Source";
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, h:mm aa zzz",
                    Locale.getDefault());
            // time zone of this location
            TimeZone timeZone = TimeZone.getTimeZone(weatherData.getTimeZone());
            sdf.setTimeZone(timeZone);
            Calendar calendar = Calendar.getInstance();
            dateText.setText(sdf.format(calendar.getTime()));
            // The last refresh value must parse as a long; otherwise the outer catch records and
            // rethrows.
            calendar = WeatherDataRepository.getInstance(getActivity()).
                    getCalendar(Long.parseLong(weatherData.getLastRefeshed()),
                            weatherData.getTimeZone());

            try {
                if (weatherData.getDataSource() != null) {
                    dataSource = weatherData.getDataSource();
                }
            } catch (Exception ex) {
            }

            dataSourceText.setText(WeatherAPIHelper.getTimeAgo(requireActivity(),
                    calendar.getTimeInMillis(), dataSource));
        } catch (Exception ex) {
            CrashReporter.recordException(ex);
            throw ex;
        }
    }

    // Listens for these events:
    // - Native ad loaded: fills a slot that was already shown but is still empty
    // - Refresh current index weather
    // - Start spinner
    // - Stop spinner
    // - Reset fetch in progress

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Dispatches on the action; the five checks are independent, so exactly one matches a
        // given intent.
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("native-ad-loaded")) {
                String adPosition = intent.getStringExtra("ad");
                if (adPosition.equals("A")) {
                    // A slot is filled here only when it holds no ad tagged 99 and has already
                    // been scrolled to; this covers an ad that arrives after the scroll threshold
                    // found an empty queue.
                    if (nativeAdLayoutA.findViewWithTag(99) == null) {
                        if (nativeAdAShown) {
                            List list = ((HomeActivity) requireActivity()).nativeAdsA;
                            if (list != null) {
                                fillNativeAd(nativeAdLayoutA, list, "A");
                                Log.w("AD_DEBUG", "Fill Native A from BroadcastReceiver");
                            }
                        }
                    }
                }
                if (adPosition.equals("B")) {
                    if (nativeAdLayoutB.findViewWithTag(99) == null) {
                        if (nativeAdBShown) {
                            List list = ((HomeActivity) requireActivity()).nativeAdsB;
                            if (list != null) {
                                fillNativeAd(nativeAdLayoutB, list, "B");
                                Log.w("AD_DEBUG", "Fill Native B from BroadcastReceiver");
                            }
                        }
                    }
                }
            }

            if (intent.getAction().equals("refresh_current_index_weather")) {
                String source = intent.getStringExtra("source");
                String msg = String.format("F%d refresh notification received from | source:%s",
                        fragmentIndex, source);
                // Only the page on screen fetches; if it is already scrolled past the radar, the
                // radar is refreshed too.
                if (fragmentIndex == HomeActivity.getCurrentIndex()) {
                    tryWeatherFetch(source);
                    //refresh radar map if scrolled past the radar section
                    if (mainScrollView.getCurrentY() > radarSection.getY()) {
                        refreshRadarIfReady();
                    }
                } else {
                    msg = String.format("F%d no fetch, not current fragment | source:%s",
                            fragmentIndex, source);
                }
            }

            if (intent.getAction().equals("start_spinner")) {
                // Without a "fragmentIndex" extra the host's current index is used, so such an
                // intent targets the visible page.
                Integer requestFragIndex = intent.getIntExtra("fragmentIndex",
                        HomeActivity.getCurrentIndex());
                if (fragmentIndex == requestFragIndex) {
                    showFetchSpinner();
                }
            }

            if (intent.getAction().equals("stop_spinner")) {
                Integer requestFragIndex = intent.getIntExtra("fragmentIndex",
                        HomeActivity.getCurrentIndex());
                if (fragmentIndex == requestFragIndex) {
                    hideFetchSpinner();
                }
            }

            // Handled by every page regardless of index: each clears its fetch flag and cancels
            // its queued requests, so the next trigger can fetch again.
            if (intent.getAction().equals("reset_fetch_in_progress")) {
                fetchInProgress = false;
                clearVolleyRequests();
            }
        }
    };

    /**
     * Records the error, builds a message for the host, clears fetchInProgress and marks the last
     * fetch as failed. The message is the exception's text, or a default when it has none,
     * followed by the cause's text, for example "Timeout" with cause "No route" gives "Timeout No
     * route".
     */
    private void onFetchError(Exception exception) {

        CrashReporter.recordException(exception);
        StringBuilder errorDisplay = new StringBuilder(
                "Error refreshing weather on Weather View");

        if (exception.getLocalizedMessage() != null) {
            errorDisplay = new StringBuilder(exception.getLocalizedMessage());
        }

        if (exception.getCause() != null) {
            if (exception.getCause().getLocalizedMessage() != null) {
                errorDisplay.append(" ");
                errorDisplay.append(exception.getCause().getLocalizedMessage());
            }
        }
        final String error = "refreshWeatherDataFail:" + errorDisplay;
        Utilities.log(getActivity(), "WeatherViewFragmentTag", error);

        // The flags are set on the calling thread before the UI work is posted, so a new fetch can
        // start at once.
        lastFetchFailed = true;
        lastFetchSucceeded = false;
        fetchInProgress = false;

        // errorDisplay is reassigned above, so the lambda takes this final copy.
        StringBuilder shownError = errorDisplay;

        // Posted to the main thread because this can be called from a helper's background thread.
        new Handler(Looper.getMainLooper()).post(
                () -> showRefreshError(shownError));
    }

    /**
     * Binds every view field, sets sizes and listeners, resets the radar and ad flags, then draws
     * with loadWeatherData. It runs once per created view and must come before any other drawing.
     * Any exception hides the spinner and is recorded, leaving later fields unbound; ad-free users
     * then have the ad slots removed.
     */
    private void bindViews(View rootView, Bundle savedInstanceState) {
        loadingBar1 = rootView.findViewById(R.id.day_loader_1);
        loadingBar2 = rootView.findViewById(R.id.day_loader_2);
        loadingBar3 = rootView.findViewById(R.id.day_loader_3);
        loadingBar4 = rootView.findViewById(R.id.day_loader_4);

        taboolaContainer = rootView.findViewById(R.id.taboola_container);
        // Settings and analytics are fetched before the try block so they are set even when a view
        // lookup fails.
        userPrefs = UserSettings.getInstance(requireActivity());
        analytics = FirebaseAnalytics.getInstance(requireActivity());
        moonPhaseIcon = rootView.findViewById(R.id.moon_phase_icon);
        selectedDayLabel = rootView.findViewById(R.id.selected_day_label);

        try {

            fetchSpinner = rootView.findViewById(R.id.fetch_spinner);
            //set margin
            boolean isTabletLandscape =
                    requireActivity().getResources().getBoolean(R.bool.getWallpaperLandscape);

            // When the wallpaper landscape flag is set, the spinner's margins are cleared and it
            // is centred vertically.
            if (isTabletLandscape) {
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) fetchSpinner.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                fetchSpinner.setLayoutParams(params);
            }
            fetchSpinner.setVisibility(View.GONE);


            //load helvetica font from assets font folder
            Typeface mainFont = Typeface.createFromAsset(requireActivity().getAssets(),
                    "fonts/HelveticaNeueReg.ttf");

            // Thin face for the large temperature texts; the medium face is used for the alert
            // text.
            Typeface title3Font = Typeface.createFromAsset(requireActivity().getAssets(),
                    "fonts/HelveticaNeueThin.ttf");

            Typeface boldFont = Typeface.createFromAsset(requireActivity().getAssets(),
                    "fonts/HelveticaNeueMedium.ttf");

            headerContainer = rootView.findViewById(R.id.header_container);
            detailsToggleLayout = rootView.findViewById(R.id.details_toggle_layout);

            contentLayout = rootView.findViewById(R.id.content_layout);

            mainScrollView = rootView.findViewById(R.id.main_scroll_view);
            // From here on onScrollChanged receives this view's scroll events.
            mainScrollView.setScrollViewListener(this);

            detailsToggleLayout.setOnClickListener((view) -> toggleDetails(view));

            dateText = rootView.findViewById(R.id.date_text);
            cityText = rootView.findViewById(R.id.city_text);
            tempText = rootView.findViewById(R.id.temp_text);
            tempText.setTypeface(title3Font);
            conditionText = rootView.findViewById(R.id.condition_text);

            feelsLikeText = rootView.findViewById(R.id.feels_like_text);

            windLabel = rootView.findViewById(R.id.wind_label);
            windValue = rootView.findViewById(R.id.wind_value);

            humidityLabel = rootView.findViewById(R.id.humidity_label);
            humidityValue = rootView.findViewById(R.id.humidity_value);

            uvLabel = rootView.findViewById(R.id.uv_label);
            uvValue = rootView.findViewById(R.id.uv_value);

            visibilityLabel = rootView.findViewById(R.id.visibility_label);
            visibilityValue = rootView.findViewById(R.id.visibility_value);

            precipLabel = rootView.findViewById(R.id.precip_label);
            precipValue = rootView.findViewById(R.id.precip_value);

            day0Layout = rootView.findViewById(R.id.day0_layout);
            // All seven slots route taps through onDaySelected, which records errors instead of
            // throwing them.
            day0Layout.setOnClickListener((view) -> onDaySelected(view));
            day0Label = rootView.findViewById(R.id.day0_label);
            day0High = rootView.findViewById(R.id.day0_high);
            day0Low = rootView.findViewById(R.id.day0_low);
            day0Pop = rootView.findViewById(R.id.day0_pop);
            day0PopIcon = rootView.findViewById(R.id.day0_pop_icon);
            day0Icon = rootView.findViewById(R.id.day0_icon);

            day1Layout = rootView.findViewById(R.id.day1_layout);
            day1Layout.setOnClickListener((view) -> onDaySelected(view));
            day1Label = rootView.findViewById(R.id.day1_label);
            day1High = rootView.findViewById(R.id.day1_high);
            day1Low = rootView.findViewById(R.id.day1_low);
            day1Pop = rootView.findViewById(R.id.day1_pop);
            day1PopIcon = rootView.findViewById(R.id.day1_pop_icon);
            day1Icon = rootView.findViewById(R.id.day1_icon);

            day2Layout = rootView.findViewById(R.id.day2_layout);
            day2Layout.setOnClickListener((view) -> onDaySelected(view));
            day2Label = rootView.findViewById(R.id.day2_label);
            day2High = rootView.findViewById(R.id.day2_high);
            day2Low = rootView.findViewById(R.id.day2_low);
            day2Pop = rootView.findViewById(R.id.day2_pop);
            day2PopIcon = rootView.findViewById(R.id.day2_pop_icon);
            day2Icon = rootView.findViewById(R.id.day2_icon);

            day3Layout = rootView.findViewById(R.id.day3_layout);
            day3Layout.setOnClickListener((view) -> onDaySelected(view));
            day3Label = rootView.findViewById(R.id.day3_label);
            day3High = rootView.findViewById(R.id.day3_high);
            day3Low = rootView.findViewById(R.id.day3_low);
            day3Pop = rootView.findViewById(R.id.day3_pop);
            day3PopIcon = rootView.findViewById(R.id.day3_pop_icon);
            day3Icon = rootView.findViewById(R.id.day3_icon);

            day4Layout = rootView.findViewById(R.id.day4_layout);
            day4Layout.setOnClickListener((view) -> onDaySelected(view));
            day4Label = rootView.findViewById(R.id.day4_label);
            day4High = rootView.findViewById(R.id.day4_high);
            day4Low = rootView.findViewById(R.id.day4_low);
            day4Pop = rootView.findViewById(R.id.day4_pop);
            day4PopIcon = rootView.findViewById(R.id.day4_pop_icon);
            day4Icon = rootView.findViewById(R.id.day4_icon);

            day5Layout = rootView.findViewById(R.id.day5_layout);
            day5Layout.setOnClickListener((view) -> onDaySelected(view));
            day5Label = rootView.findViewById(R.id.day5_label);
            day5High = rootView.findViewById(R.id.day5_high);
            day5Low = rootView.findViewById(R.id.day5_low);
            day5Pop = rootView.findViewById(R.id.day5_pop);
            day5PopIcon = rootView.findViewById(R.id.day5_pop_icon);
            day5Icon = rootView.findViewById(R.id.day5_icon);

            day6Layout = rootView.findViewById(R.id.day6_layout);
            day6Layout.setOnClickListener((view) -> onDaySelected(view));
            day6Label = rootView.findViewById(R.id.day6_label);
            day6High = rootView.findViewById(R.id.day6_high);
            day6Low = rootView.findViewById(R.id.day6_low);
            day6Pop = rootView.findViewById(R.id.day6_pop);
            day6PopIcon = rootView.findViewById(R.id.day6_pop_icon);
            day6Icon = rootView.findViewById(R.id.day6_icon);

            forecastText = rootView.findViewById(R.id.forecast_text);
            snowFallText = rootView.findViewById(R.id.snowfall_text);
            precipTypeLabel = rootView.findViewById(R.id.precip_type_label);
            avgHumidityText = rootView.findViewById(R.id.avg_humidity_text);
            avgHumidityLabel = rootView.findViewById(R.id.avg_humidity_label);
            avgWindText = rootView.findViewById(R.id.avg_wind_text);
            avgWindLabel = rootView.findViewById(R.id.avg_wind_label);

            hoursContainer = rootView.findViewById(R.id.hours_container);

            // The hourly list does not scroll on its own
            hoursList = rootView.findViewById(R.id.hours_list);
            hoursList.setScrollContainer(false);

            // The adapter wraps this list itself, so later changes to hourItems show in the list
            // after a notify.
            hourItems = new ArrayList();
            hoursAdapter = new HourlyForecastAdapter(hourItems, firstHourIndex);

            hoursList.setAdapter(hoursAdapter);

            // Lazy loading based on part of the screen visible.
            hoursListVisible = false;

            // 29 dp in pixels, truncated: at 480 dpi 480 / 160 × 29 = 87 px; at 420 dpi 76.125
            // becomes 76.
            hourRowHeightPx = (int) (getResources().getDisplayMetrics().densityDpi / 160f * 29f);
            hoursFooter = rootView.findViewById(R.id.hourly_forecast_footer);

            // Starts at 12 rows with hourlyExpanded true, the pairing that toggleHourlyExpanded
            // keeps.
            visibleHourCount = 12;
            updateHourListHeight();

            hourlyLabelA = rootView.findViewById(R.id.hourly_label_a);
            hourlyLabelB = rootView.findViewById(R.id.hourly_label_b);

            hourlyExpanded = true;

            showMoreHoursLayout = rootView.findViewById(R.id.show_more_hours_layout);
            showMoreHoursLayout.setOnClickListener((view) -> toggleHourlyExpanded(view));

            WindowManager wm = requireActivity().getWindowManager();
            Display display = wm.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();

            display.getMetrics(outMetrics);
            // The full display size, not this view's size; it is read once per created view.
            screenHeightPx = outMetrics.heightPixels;
            screenWidthPx = outMetrics.widthPixels;

            density = outMetrics.density;
            densityDpi = outMetrics.densityDpi;

            radarSection = rootView.findViewById(R.id.radar_section);
            // A tap on the radar section opens the radar screen for the page on screen.
            radarSection.setOnClickListener((view) -> ((HomeActivity) requireActivity()).openRadar());

            radarLoadingBar = rootView.findViewById(R.id.radar_loader);

            settingsLayout = rootView.findViewById(R.id.settings_layout);
            settingsLayout.setOnClickListener((view) -> onSettingsClick(view));

            radarFailedLayout = rootView.findViewById(R.id.radar_failed_layout);

            rootView.findViewById(R.id.radar_retry_button).
                    setOnClickListener((view) -> onRetryClick(view));
            rootView.findViewById(R.id.radar_source_text).
                    setOnClickListener((view) -> onRadarClick(view));

            // A new view starts with no map and no radar data, so the radar loads from the first
            // stage.
            mapStyleLoaded = false;
            mapLoading = false;
            radarLoaded = false;
            radarRequestPending = false;

            radarMapView = rootView.findViewById(R.id.radar_map);
            // Starts the map view's lifecycle with no saved state; the lifecycle callbacks above
            // forward to it from here on.
            radarMapView.onCreate(null);
            radarMapView.l(() -> onMapWillChange());
            radarMapView.m(() -> onMapDidChange());
            // A map load failure goes to onMapLoadFailed, which shows the retry panel.
            radarMapView.addOnDidFailLoadingMapListener(err -> onMapLoadFailed(err));

            sunriseText = rootView.findViewById(R.id.sunrise_text);
            sunsetText = rootView.findViewById(R.id.sunset_text);

            moonPhaseText = rootView.findViewById(R.id.moon_phase_text);
            dataSourceText = rootView.findViewById(R.id.data_source_text);

            nativeAdLayoutA = rootView.findViewById(R.id.native_ad_layout_left);
            nativeAdLayoutB = rootView.findViewById(R.id.native_ad_layout_right);


            // Fresh slots count as not shown, so the first scroll past them fills them.
            nativeAdAShown = nativeAdBShown = Boolean.FALSE;

            // Baked-in ad placeholders open the subscription screen
            View.OnClickListener subscribeClickListener = view -> onSubscribeClick(view);

            // Both slots must hold a "baked_ad" placeholder; a missing one makes the next line
            // throw, and the catch below ends binding early.
            RelativeLayout bakedAdA = nativeAdLayoutA.findViewWithTag("baked_ad");
            bakedAdA.setClickable(true);
            bakedAdA.setOnClickListener(subscribeClickListener);

            RelativeLayout bakedAdB = nativeAdLayoutB.findViewWithTag("baked_ad");
            bakedAdB.setClickable(true);
            bakedAdB.setOnClickListener(subscribeClickListener);

            // HEADER TEXTS

            cityNameView = new AppCompatTextView(requireActivity());
            // Auto-sized from 12 to 36 sp in steps of 3 and kept to one line, so long city names
            // shrink instead of wrapping.
            cityNameView.setText(requireActivity().getString(R.string.placeholder_city));
            cityNameView.setTypeface(mainFont);
            cityNameView.setTextColor(Color.WHITE);
            cityNameView.setGravity(Gravity.CENTER);
            int maxDimension = 36;
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(cityNameView, 12,
                    maxDimension, 3, TypedValue.COMPLEX_UNIT_SP);
            cityNameView.setIncludeFontPadding(false);
            cityNameView.setMaxLines(1);
            cityNameView.setShadowLayer(7, 2, 2, 0xcc000000);
            headerContainer.addView(cityNameView);

            // Not auto-sized: its font size is set in pixels from scaleHeight by the layout
            // listener and by loadWeatherData.
            mainTempView = new AppCompatTextView(requireActivity());
            mainTempView.setTypeface(title3Font);
            mainTempView.setTextColor(Color.WHITE);
            mainTempView.setGravity(Gravity.CENTER);
            mainTempView.setPadding(0, 0, 0, 0);
            mainTempView.setIncludeFontPadding(false);
            mainTempView.setMaxLines(1);
            mainTempView.setShadowLayer(7, 2, 2, 0xcc000000);
            headerContainer.addView(mainTempView);

            // The high/low and condition texts auto-size from 12 to 30 sp in steps of 3.
            highLowView = new AppCompatTextView(requireActivity());
            highLowView.setText(requireActivity().getString(R.string.placeholder_ex));
            highLowView.setTypeface(mainFont);
            highLowView.setTextColor(Color.WHITE);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(highLowView, 12,
                    30, 3, TypedValue.COMPLEX_UNIT_SP);
            highLowView.setGravity(Gravity.CENTER);
            highLowView.setIncludeFontPadding(false);
            highLowView.setMaxLines(1);
            highLowView.setShadowLayer(7, 2, 2, 0xcc000000);
            headerContainer.addView(highLowView);

            conditionView = new AppCompatTextView(requireActivity());
            conditionView.setTypeface(mainFont);
            conditionView.setTextColor(Color.WHITE);
            conditionView.setGravity(Gravity.CENTER);
            conditionView.setIncludeFontPadding(false);
            conditionView.setMaxLines(1);
            conditionView.setShadowLayer(7, 2, 2, 0xcc000000);
            conditionView.setText(requireActivity().getString(R.string.placeholder_ex));
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(conditionView,
                    12, 30, 3, TypedValue.COMPLEX_UNIT_SP);
            headerContainer.addView(conditionView);

            LayoutInflater inflater = LayoutInflater.from(requireActivity());
            // Inflated without a parent and added last to the header, below the condition text.
            alertsView = inflater.inflate(R.layout.alert_view, null);

            alertText = alertsView.findViewById(R.id.alert_text);
            alertText.setTypeface(boldFont);
            alertIcon = alertsView.findViewById(R.id.alert_icon);
            headerContainer.addView(alertsView);
            // Runs on every layout of the root view but acts only when the height changed, so a
            // change in width alone leaves the header sizes as they were.
            rootView.addOnLayoutChangeListener(
                    new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            if (view.getHeight() != (oldBottom - oldTop)) {

                                int adjustedHeight = view.getHeight();
                                int wallpaperWidth = view.getWidth();

                                // Content starts below the full-height header
                                RelativeLayout.LayoutParams contentParams =
                                        (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                                // Example for the sizes below: a 1080 × 2200 root view.
                                contentParams.topMargin = adjustedHeight;
                                contentLayout.setLayoutParams(contentParams);

                                // Header text area height from the wallpaper image scale
                                double scale = 1.775;
                                // With width 1080: 1080 × 1.775 = 1917, × 0.41813… ≈ 801.56;
                                // subtracting 1917 − 2200 = −283 gives ≈ 1084.56.
                                double targetHeightM = (wallpaperWidth * scale * 0.41813380281690143);
                                targetHeightM -= (wallpaperWidth * scale) - adjustedHeight;
                                // This reduces to targetHeightM, so scaleHeight is ≈ 1084.56 in
                                // the example.
                                scaleHeight = adjustedHeight - (adjustedHeight - targetHeightM);

                                // City Text

                                LinearLayout.LayoutParams layoutParamsCity = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        (int) (scaleHeight * 0.17)
                                );
                                // The city row is 17% of scaleHeight with 2% margins: 184 px with
                                // 21 px above and below in the example.
                                layoutParamsCity.bottomMargin = (int) (scaleHeight * .02);
                                layoutParamsCity.topMargin = (int) (scaleHeight * .02);
                                cityNameView.setLayoutParams(layoutParamsCity);

                                // Temperature text height
                                String mainString = requireActivity().getString(R.string.placeholder_temp);
                                // The placeholder's length picks the first font ratio;
                                // loadWeatherData later picks it again from the real temperature.
                                double scaledSizeTemp = computeTextScale(mainString);
                                // The remaining rows are 38%, 11.5% and 11% of scaleHeight: 412,
                                // 124 and 119 px in the example.
                                mainTempView.setLayoutParams(
                                        new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                (int) (scaleHeight * 0.38)));

                                // Temperature font size
                                mainTempView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        (int) (scaleHeight * scaledSizeTemp)
                                );

                                // High/low text height
                                highLowView.setLayoutParams(
                                        new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                (int) (scaleHeight * 0.115)));

                                // Condition text height
                                conditionView.setLayoutParams(
                                        new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                (int) (scaleHeight * 0.11)));
                            }
                        }
                    });
            // First draw of the page; the header sizes follow later, when the root view first lays
            // out.
            loadWeatherData();
        } catch (Exception ex) {
            hideFetchSpinner();
            CrashReporter.recordException(ex);
        }
        // Runs after the try block, so ad-free users lose the ad slots even if binding failed part
        // way.
        if (AppPrefs.isAdFree(requireContext())) {
            removeBakedAds();
        }
    }

    /**
     * Posted to the UI thread so fetch starts on any thread can call it; nothing happens once the
     * fragment is detached.
     */
    private void showDayLoaders() {
        if (isAdded()) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingBar1.setVisibility(View.VISIBLE);
                    loadingBar2.setVisibility(View.VISIBLE);
                    loadingBar3.setVisibility(View.VISIBLE);
                    loadingBar4.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void hideDayLoaders() {
        if (isAdded()) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingBar1.setVisibility(View.GONE);
                    loadingBar2.setVisibility(View.GONE);
                    loadingBar3.setVisibility(View.GONE);
                    loadingBar4.setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Hides the spinner and loaders, then tells the host through a "show_refresh" broadcast
     * carrying the page index and the message as both "error" and "userMessage"; a detached
     * fragment sends nothing.
     */
    private void showRefreshError(StringBuilder errorMsg) {
        hideFetchSpinner();
        hideDayLoaders();
        if (getActivity() != null && isAdded()) {
            Intent intent = new Intent("show_refresh");
            intent.putExtra("fragmentIndex", fragmentIndex);
            intent.putExtra("error", (CharSequence) errorMsg);
            intent.putExtra("userMessage", (CharSequence) errorMsg);
            LocalBroadcastManager.getInstance(requireActivity())
                    .sendBroadcast(intent);
        }
    }

    /**
     * Runs on the main thread after a successful refresh: loaders off, host told, page redrawn
     * from the repository, "update-wallpaper" broadcast, then the flags. If the redraw throws,
     * onFetchError sets the flags instead, so fetchInProgress is cleared either way.
     */
    private void handleFetchSuccess() {
        hideDayLoaders();
        if (getActivity() != null && isAdded()) {
            try {
                Utilities.log(getActivity(), "WeatherViewFragmentTag",
                        "WeatherAPIHelper-> weather fetch success");
                ((HomeActivity) requireActivity()).onWeatherRefreshed();
                loadWeatherData();
                LocalBroadcastManager.getInstance(requireActivity()).
                        sendBroadcast(new Intent("update-wallpaper"));
                Utilities.log(getActivity(), "WeatherViewFragmentTag",
                        "refreshWeatherDataSuccess");

                lastFetchSucceeded = true;
                fetchInProgress = false;
                lastFetchFailed = false;

            } catch (Exception ex) {
                onFetchError(ex);
            }
        } else {
            // A detached fragment cannot redraw, so the result is treated as a failure, which
            // still clears fetchInProgress.
            onFetchError(new Exception(
                    "Fragment not attached to activity"));
        }
    }
}
