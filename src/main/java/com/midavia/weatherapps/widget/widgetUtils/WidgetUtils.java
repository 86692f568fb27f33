package com.midavia.weatherapps.widget.widgetUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.midavia.weatherapps.AppConstants;
import com.midavia.weatherapps.GPSTracker;
import com.midavia.weatherapps.backend.wallpaperdb.WallpaperDB;
import com.midavia.weatherapps.backend.weatherapi.WeatherAPIHelper;
import com.midavia.weatherapps.db.models.WDOImageMeta;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.utils.AppUtils;
import com.midavia.weatherapps.widget.freewidgetconfig.FreeAppWidget;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.core.AppPrefs;
import app.core.CrashReporter;
import app.weather.icons.WeatherDataRepository;

/**
 * The free widget's refresh and its bookkeeping. A refresh fetches the widget city's weather and a
 * widget-sized wallpaper for it, then tells FreeAppWidget the outcome by an explicit broadcast.
 */
public abstract class WidgetUtils {

    public static final String ACTION_REFRESH_SUCCESS = "WIDGET_REFRESH_SUCCESS";
    public static final String ACTION_REFRESH_ERROR = "WIDGET_REFRESH_ERROR";
    /** The provider's refresh action (its retry tap); the scheduled updates send it too. */
    public static final String ACTION_REFRESH = "IS_RETRY_VIEW_CLICKED";
    public static final String EXTRA_ERROR_TYPE = "errorType";

    /** The time on the widget's "Last updated" line. */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("h:mm a", Locale.getDefault());

    private static final String TAG = "WIDGET_UTILS";

    /** Free access to the widget: the device's country is a listed one. */
    public static boolean hasFreeAccess() {
        return AppUtils.isListedCountry(Locale.getDefault().getCountry());
    }

    /**
     * The repository index of the widget's city: 0 for "current" (the current location's page),
     * else the first saved city of that name, ignoring case; -1 when there is none.
     */
    public static int getCityId(Context context) {
        String city = AppPrefs.getFreeWidgetCity(context);
        if (city.equalsIgnoreCase("current")) {
            return 0;
        }
        List<WeatherDataObject> cities = WeatherDataRepository.getInstance(context).getWeatherDataList();
        for (int i = 0; i < cities.size(); i++) {
            if (city.equalsIgnoreCase(cities.get(i).getCity())) {
                return i;
            }
        }
        return -1;
    }

    /** Refreshes the widget just set up. */
    public static void refreshWidget(Context context) {
        startRefresh(context);
    }

    /**
     * Without access the outcome is EXPIRED and nothing is fetched. Otherwise the city's weather
     * is refreshed (the current location by GPS when that is the user's choice), then its
     * wallpaper; the outcome is broadcast once, at the end.
     */
    public static void startRefresh(Context context) {
        final Context app = context.getApplicationContext();
        if (!hasFreeAccess() && !AppPrefs.isSubscribed(app)) {
            sendOutcome(app, WidgetRefresh.RefreshError.EXPIRED);
            return;
        }
        try {
            int cityId = getCityId(app);
            if (cityId < 0) {
                sendOutcome(app, WidgetRefresh.RefreshError.REINSTALL);
                return;
            }
            WeatherAPIHelper.refreshWeather(app, TAG, cityId, "YES".equals(AppPrefs.getGpsMode(app)),
                    GPSTracker.getInstance(app), true, new WeatherAPIHelper.RefreshWeatherResultListener() {
                        @Override
                        public void onResult(Integer index, WeatherDataObject weatherDataObject, Boolean fromGps, Boolean fromWidget) {
                            loadWallpaper(app, weatherDataObject);
                        }

                        @Override
                        public void onError(Exception error) {
                            CrashReporter.recordException(error);
                            sendOutcome(app, WidgetRefresh.RefreshError.NETWORK);
                        }
                    });
        } catch (Exception e) {
            CrashReporter.recordException(e);
            sendOutcome(app, WidgetRefresh.RefreshError.EXCEPTION);
        }
    }

    /** A new wallpaper of the user's theme for the data's condition, in the widget's size. */
    private static void loadWallpaper(Context context, WeatherDataObject weatherDataObject) {
        String theme = AppPrefs.getTheme(context);
        if (AppConstants.placeholderMap.containsKey(theme)) {
            theme = (String) AppConstants.placeholderMap.get(theme);
        }
        WallpaperDB.getWallpaper(context, false, true, theme, WallpaperDB.ImageSize.WIDGET_SMALL, weatherDataObject,
                new WallpaperDB.GetWallpaperResultListener() {
                    @Override
                    public void onSuccess(Integer imageCount, String wallpaperId, WDOImageMeta imageMeta) {
                        weatherDataObject.currentImageMetaData = imageMeta;
                        AppPrefs.setFreeWidgetLastUpdate(context, System.currentTimeMillis());
                        sendOutcome(context, WidgetRefresh.RefreshError.NONE);
                    }

                    @Override
                    public void onError(String err) {
                        Log.w(TAG, "wallpaper: " + err);
                        sendOutcome(context, WidgetRefresh.RefreshError.DATABASE);
                    }
                });
    }

    /** The outcome, sent to FreeAppWidget alone: success, or the error with its name. */
    static void sendOutcome(Context context, WidgetRefresh.RefreshError error) {
        Intent intent = new Intent(context, FreeAppWidget.class);
        if (error == WidgetRefresh.RefreshError.NONE) {
            intent.setAction(ACTION_REFRESH_SUCCESS);
        } else {
            intent.setAction(ACTION_REFRESH_ERROR);
            intent.putExtra(EXTRA_ERROR_TYPE, error.name());
        }
        context.sendBroadcast(intent);
    }

    /** Redraws the free widget from the stored data, e.g. after the units changed. */
    public static void updateWidgets(Context context, String reason) {
        if (AppPrefs.getFreeWidgetId(context) != -1) {
            FreeAppWidget.updateAppWidgetUI(context, WidgetRefresh.RefreshError.NONE, reason);
        }
    }

    /** Hourly refreshes while a free widget exists (the provider's refresh action). */
    public static void scheduleUpdates(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, refreshIntent(context));
    }

    public static void cancelUpdates(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(refreshIntent(context));
    }

    private static PendingIntent refreshIntent(Context context) {
        Intent intent = new Intent(context, FreeAppWidget.class).setAction(ACTION_REFRESH);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public static boolean isFreeWidgetActive(Context context) {
        int id = AppPrefs.getFreeWidgetId(context);
        for (int placed : AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, FreeAppWidget.class))) {
            if (placed == id) {
                return true;
            }
        }
        return false;
    }

    /** This app has no premium widget provider: a stored premium id counts while the host knows it. */
    public static boolean isPremiumWidgetActive(Context context) {
        int id = AppPrefs.getPremiumWidgetId(context);
        return id != -1 && AppWidgetManager.getInstance(context).getAppWidgetInfo(id) != null;
    }

    public static void logIntent(Intent intent, String tag) {
        Bundle extras = intent.getExtras();
        Log.d(tag, "action:" + intent.getAction() + " extras:" + (extras == null ? "none" : extras.keySet()));
    }
}
