/*
 * Runs one home-screen weather widget whose id is kept in app preferences, drawing it in an
 * expired, error, retry or content state. Taps on the widget come back as broadcasts from
 * createClickIntent to onReceive, and so do the refresh-result broadcasts; onReceive clears the
 * static fetching flag and redraws through updateAppWidgetUI. For content, updateAppWidgetUI reads
 * the cached weather for the configured city and loads a background image asynchronously, and the
 * load callback pushes the update. Every helper builds a fresh RemoteViews with a few changes and
 * applies it with partiallyUpdateAppWidget, so the settings already on other views stay in place.
 */
package com.midavia.weatherapps.widget.freewidgetconfig;

import app.core.AppConstants;
import app.core.AppPrefs;
import app.core.CrashReporter;
import app.weather.icons.WeatherDataRepository;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.midavia.weatherapps.GlobalV;
import com.midavia.weatherapps.R;
import com.midavia.weatherapps.backend.wallpaperdb.WallpaperDB;
import com.midavia.weatherapps.backend.weatherapi.WeatherAPIHelper;
import com.midavia.weatherapps.db.models.WDOImageMeta;
import com.midavia.weatherapps.db.models.WeatherDataObject;
import com.midavia.weatherapps.ui.home.HomeActivity;
import com.midavia.weatherapps.utils.GlideImageLoader;
import com.midavia.weatherapps.utils.Utilities;
import com.midavia.weatherapps.widget.widgetUtils.WidgetRefresh;
import com.midavia.weatherapps.widget.widgetUtils.WidgetUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implementation of App Widget functionality.
 */
public class FreeAppWidget extends AppWidgetProvider {

    /**
     * Process-wide guard against overlapping refreshes. refresh sets it, and the refresh-success
     * and refresh-error branches of onReceive clear it. The image callback reads it to decide
     * whether pb_retry shows.
     */
    private static boolean fetching = false;

    /**
     * Chooses the action string, and for Home and SUBSCRIPTION an extra, that createClickIntent
     * puts on the broadcast; onReceive maps those actions to opening the home screen, starting a
     * refresh or opening the configuration screen.
     */
    enum ClickTarget {
        Home,
        SUBSCRIPTION,
        RETRY
    }

    static boolean isFetching() {
        return fetching;
    }

    /**
     * The image callback calls this with a 5 dp radius before setting the widget background.
     */
    static Bitmap roundCorners(Bitmap bitmap, int pixels) {
        return createRoundedBitmap(bitmap, pixels);
    }

    /**
     * The intent targets this provider, so a tap reaches onReceive instead of opening an activity
     * directly.
     */
    protected static PendingIntent createClickIntent(Context context, ClickTarget target) {
        Intent clickIntent = new Intent(context, FreeAppWidget.class);

        if (target == ClickTarget.Home) {
            clickIntent.putExtra(AppConstants.EXTRA_FROM_WIDGET, 0);
            clickIntent.setAction("IS_FREE_WIDGET_CLICKED");
        } else if (target == ClickTarget.RETRY) {
            clickIntent.setAction("IS_RETRY_VIEW_CLICKED");
        } else {
            clickIntent.putExtra(AppConstants.EXTRA_SUBSCRIPTION_EXPIRED, 0);
            clickIntent.setAction("IS_EXPIRED_VIEW_CLICKED");
        }

        // Every target uses request code 0, but the three action strings differ, so
        // Intent.filterEquals tells them apart and each target gets its own PendingIntent instead
        // of replacing another.
        return PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Draws an opaque rounded rectangle the size of the source onto a transparent ARGB_8888
     * bitmap, then draws the source with SRC_IN, so only the source pixels inside the rounded
     * shape survive. SRC_IN keeps the source colour and the mask's alpha, so the mask's RGB never
     * shows. pixels is the corner radius on both axes.
     */
    private static Bitmap createRoundedBitmap(Bitmap bitmap, int pixels) {
        final int color = 0xff424242;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // The mask must already be on the canvas before this mode is set; drawn afterwards, the
        // mask would meet an empty destination and the whole output would stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Puts the widget back in its normal layout by hiding the expired panel and the pb_loader
     * spinner and showing content_layout.
     */
    public static void hideExpiredView(Context context) {
        Utilities.log(context, "FREE_WIDGET", "hideExpiredView()");

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mat_appwidget);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        views.setViewVisibility(R.id.sub_expired_view, View.GONE);
        views.setViewVisibility(R.id.pb_loader, View.GONE);
        views.setViewVisibility(R.id.content_layout, View.VISIBLE);

        int myWidgetId = AppPrefs.getFreeWidgetId(context);
        appWidgetManager.partiallyUpdateAppWidget(myWidgetId, views);
    }

    /**
     * Hides only pb_retry, the refresh spinner; pb_loader and the other views keep their current
     * state.
     */
    public static void hideProgress(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mat_appwidget);
        views.setViewVisibility(R.id.pb_retry, View.GONE);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int myWidgetId = AppPrefs.getFreeWidgetId(context);
        appWidgetManager.partiallyUpdateAppWidget(myWidgetId, views);
    }

    /**
     * Binds the retry tap again each time, so the retry view works even when no earlier update on
     * this widget has set it.
     */
    public static void showRetryView(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mat_appwidget);
        views.setOnClickPendingIntent(R.id.retry_view, createClickIntent(context, ClickTarget.RETRY));

        views.setViewVisibility(R.id.sub_expired_view, View.GONE);
        views.setViewVisibility(R.id.pb_loader, View.GONE);
        views.setViewVisibility(R.id.content_layout, View.VISIBLE);

        views.setViewVisibility(R.id.retry_view, View.VISIBLE);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int myWidgetId = AppPrefs.getFreeWidgetId(context);
        appWidgetManager.partiallyUpdateAppWidget(myWidgetId, views);
    }

    /**
     * While a fetch is running, a tap only logs. The spinner shows before startRefresh, and the
     * flag is set after it returns, so if startRefresh throws the flag stays false and the next
     * tap can try again.
     */
    public static void refresh(Context context, String name) {
        if (fetching) {
            Utilities.log(context, "FREE_WIDGET", "fetch in progress...");
            return;
        }

        Utilities.log(context, "FREE_WIDGET", "-->Refresh<--");

        showProgress(context);
        WidgetUtils.startRefresh(context);

        fetching = true;
    }

    /**
     * Writes the error text into tvdate in colour png_10; the content callback switches it back to
     * png_9. NETWORK, DATABASE, EXCEPTION and any other value share the service-unavailable
     * string, EXPIRED uses a literal and REINSTALL uses the reset string.
     */
    public static void showErrorView(Context context, WidgetRefresh.RefreshError reason) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mat_appwidget);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        views.setViewVisibility(R.id.sub_expired_view, View.GONE);
        views.setViewVisibility(R.id.pb_loader, View.GONE);
        views.setViewVisibility(R.id.content_layout, View.VISIBLE);
        views.setTextColor(R.id.tvdate, ContextCompat.getColor(context, R.color.png_10));
        String text = "";
        switch (reason) {
            case NETWORK:
                text = context.getString(R.string.widget_service_unavailable);
                break;
            case DATABASE:
                text = context.getString(R.string.widget_service_unavailable);
                break;
            case EXPIRED:
                text = "Subscription Expired";
                break;
            case REINSTALL:
                text = context.getString(R.string.widget_service_reset);
                break;
            case EXCEPTION:
                text = context.getString(R.string.widget_service_unavailable);
                break;
            default:
                text = context.getString(R.string.widget_service_unavailable);
                break;
        }

        views.setTextViewText(R.id.tvdate, text);
        views.setOnClickPendingIntent(R.id.retry_view, createClickIntent(context, ClickTarget.RETRY));
        views.setViewVisibility(R.id.retry_view, View.VISIBLE);

        int myWidgetId = AppPrefs.getFreeWidgetId(context);
        appWidgetManager.partiallyUpdateAppWidget(myWidgetId, views);
    }

    /**
     * Hides content_layout and shows sub_expired_view. A tap on that view reaches the
     * IS_EXPIRED_VIEW_CLICKED branch of onReceive, which opens the configuration activity with the
     * expired extra. The retry view stays visible and tappable.
     */
    public static void showExpiredView(Context context) {
        Utilities.log(context, "FREE_WIDGET", "showExpiredView()");

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mat_appwidget);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        views.setViewVisibility(R.id.pb_loader, View.GONE);
        views.setViewVisibility(R.id.sub_expired_view, View.VISIBLE);
        views.setViewVisibility(R.id.content_layout, View.GONE);

        views.setOnClickPendingIntent(R.id.sub_expired_view, createClickIntent(context, ClickTarget.SUBSCRIPTION));
        views.setOnClickPendingIntent(R.id.retry_view, createClickIntent(context, ClickTarget.RETRY));

        views.setViewVisibility(R.id.retry_view, View.VISIBLE);

        int myWidgetId = AppPrefs.getFreeWidgetId(context);
        appWidgetManager.partiallyUpdateAppWidget(myWidgetId, views);
    }

    public static void showProgress(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mat_appwidget);

        views.setViewVisibility(R.id.pb_retry, View.VISIBLE);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int myWidgetId = AppPrefs.getFreeWidgetId(context);
        appWidgetManager.partiallyUpdateAppWidget(myWidgetId, views);
    }

    /**
     * Checks run in a fixed order: expiry first, then any passed error, then missing image
     * metadata, and only then the content load. For example, error NONE with no free access and no
     * subscription still shows the expired view. reason appears only in log lines. Any exception
     * thrown before the image load starts, such as a null weather object, ends in showRetryView.
     */
    public static void updateAppWidgetUI(Context context, WidgetRefresh.RefreshError error, String reason) {

        try {
            Utilities.log(context, "FREE_WIDGET", "updateAppWidgetUI()->" + reason);

            if (error == WidgetRefresh.RefreshError.EXPIRED || (!WidgetUtils.hasFreeAccess() && !AppPrefs.isSubscribed(context))) {
                showExpiredView(context);
                return;
            }

            // This runs before the error branch, so an earlier expired panel is hidden and does
            // not cover the error text.
            hideExpiredView(context);

            if (error != WidgetRefresh.RefreshError.NONE) {
                Utilities.log(context, "FREE_WIDGET", String.format("widget error occurred: %s", error.name()));
                showErrorView(context, error);
                showRetryView(context);
                return;
            }

            int cityId = WidgetUtils.getCityId(context);

            WeatherDataRepository weatherDataRepository = WeatherDataRepository.getInstance(context);
            WeatherDataObject weatherDataObject = weatherDataRepository.getWeatherData(cityId);

            // The background image path comes from this metadata, so without it the widget shows
            // the network error text instead of content.
            if (weatherDataObject.currentImageMetaData == null) {
                Utilities.log(context, "FREE_WIDGET", "image metadata not set - show network error");
                showErrorView(context, WidgetRefresh.RefreshError.NETWORK);
                return;
            }

            WeatherDataObject.Units units;
            if (AppPrefs.isMetric(context)) {
                units = WeatherDataObject.Units.METRIC;
            } else {
                units = WeatherDataObject.Units.US;
            }

            // An empty temperature is shown as "--". The value is copied into a final local
            // because the anonymous callback captures it.
            String tempTxt = weatherDataObject.getTemperature(units);
            if (tempTxt.isEmpty()) {
                tempTxt = "--";
            }
            final String temp = tempTxt;

            int iconRes = WeatherAPIHelper.getWeatherIconRes(weatherDataObject.getConditionCode(),
                    WeatherAPIHelper.IconSize.SMALL, weatherDataObject.isNight(), context);

            int imageMetaColor = weatherDataObject.currentImageMetaData.getColor();
            // The metadata colour is a single channel used for red, green and blue, so the
            // temperature text is grey; for example, 200 gives rgb(200, 200, 200).
            int color = Color.rgb(imageMetaColor, imageMetaColor, imageMetaColor);
            // By default the text shows the current time. When the data is stale, it shows the
            // last refresh instead: a millisecond string converted in the data's own time zone. If
            // that string does not parse as a long, the outer catch shows the retry view.
            String errTxt = "Last updated " + WidgetUtils.DATE_FORMAT.format(new Date());

            if (weatherDataObject.isWeatherDataStale(context)) {
                long refreshedMillis = Long.parseLong(weatherDataObject.getLastRefeshed());
                Calendar calendar = WeatherDataRepository.getInstance(context).getCalendar(refreshedMillis, weatherDataObject.getTimeZone());
                Date date = calendar.getTime();
                errTxt = "Last updated " + WidgetUtils.DATE_FORMAT.format(date);
            }

            final String err = errTxt;
            WDOImageMeta imageMeta = weatherDataObject.currentImageMetaData;
            // The load is asynchronous and its callbacks run after this try has exited, so an
            // exception inside onImageLoaded is not caught by it; load failures go to onError,
            // which shows the retry view.
            GlideImageLoader.loadImage(context, imageMeta.getStorageReference(context, WallpaperDB.ImageSize.WIDGET_SMALL),
                    weatherDataObject.currentImageMetaData.getRemotePath(WallpaperDB.ImageSize.WIDGET_SMALL), ((GlobalV) context.getApplicationContext()).getNetworkExecutor(), new GlideImageLoader.GlideImageLoadCallback() {
                        @Override
                        public void onResourceReady(Object resource, DataSource dataSource) {
                            onImageLoaded((Bitmap) resource, dataSource);
                        }

                        // Applies the whole content state in a single partial update: background,
                        // icon, temperature, date line and click targets.
                        public void onImageLoaded(Bitmap bitmap, DataSource dataSource) {
                            int pixels = Utilities.dpToPx(5);
                            Bitmap bmp = roundCorners(bitmap, pixels);
                            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.mat_appwidget);
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                            views.setViewVisibility(R.id.pb_loader, View.GONE);
                            views.setViewVisibility(R.id.sub_expired_view, View.GONE);
                            views.setViewVisibility(R.id.content_layout, View.VISIBLE);

                            views.setImageViewBitmap(R.id.background, bmp);

                            views.setTextColor(R.id.tvTemp, color);

                            views.setViewVisibility(R.id.retry_view, View.VISIBLE);
                            views.setOnClickPendingIntent(R.id.retry_view, createClickIntent(context, ClickTarget.RETRY));

                            views.setTextViewText(R.id.tvdate, err);
                            views.setTextColor(R.id.tvdate, ContextCompat.getColor(context, R.color.png_9));

                            // The flag is read when the image finishes loading, not when the load
                            // starts. onReceive clears it before calling updateAppWidgetUI, so a
                            // redraw after a success or error broadcast hides the spinner.
                            if (isFetching()) {
                                views.setViewVisibility(R.id.pb_retry, View.VISIBLE);
                            } else {
                                views.setViewVisibility(R.id.pb_retry, View.GONE);
                            }

                            views.setViewVisibility(R.id.sub_expired_view, View.GONE);

                            views.setImageViewResource(R.id.ivweather, iconRes);
                            views.setTextViewText(R.id.tvTemp, String.format(" %s", temp));

                            // A tap on the background comes back as IS_FREE_WIDGET_CLICKED, which
                            // opens HomeActivity.
                            views.setOnClickPendingIntent(R.id.background, createClickIntent(context, ClickTarget.Home));

                            int myWidgetId = AppPrefs.getFreeWidgetId(context);
                            appWidgetManager.partiallyUpdateAppWidget(myWidgetId, views);

                            // Only DataSource.REMOTE counts as a server download; every other
                            // source, including cache hits, is logged as LOCAL.
                            String downloadText = (dataSource == DataSource.REMOTE ? "SERVER" : "LOCAL");
                            Utilities.log(context, "FREE_WIDGET", "updateAppWidgetUI()->" + reason + " download success:" + downloadText);
                        }

                        @Override
                        public void onError(Exception e) {
                            Utilities.log(context, "FREE_WIDGET", "updateAppWidgetUI()->" + reason + ": error:" + e.getLocalizedMessage());
                            CrashReporter.recordException(e);
                            showRetryView(context);
                        }
                    });
        } catch (Exception e) {
            Utilities.log(context, "FREE_WIDGET", "updateAppWidgetUI()->" + reason + ": error:" + e.getLocalizedMessage());
            CrashReporter.recordException(e);
            showRetryView(context);
        }
    }

    /**
     * The appWidgetIds passed in are not compared with the stored id. If the configuration
     * activity set the ignore flag, this deletion consumes it once and keeps the stored widget's
     * settings. Otherwise the config is cleared, the id is reset to -1 and the last-update time to
     * 0, which lets the configuration activity accept a new widget.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        if (AppPrefs.isWidgetDeleteIgnored(context)) {
            AppPrefs.setWidgetDeleteIgnored(context, false);
        } else {
            AppPrefs.setFreeWidgetConfig(context, "");
            AppPrefs.setFreeWidgetId(context, -1);
            AppPrefs.setFreeWidgetLastUpdate(context, 0L);
        }

        Utilities.log(context, "FREE_WIDGET", String.format(Locale.getDefault(), "onDeleted called config %s - %d", AppPrefs.getFreeWidgetConfig(context), AppPrefs.getFreeWidgetId(context)));
    }

    /**
     * The system calls this when the last instance of this provider is removed, so the scheduled
     * updates are cancelled and nothing keeps refreshing.
     */
    @Override
    public void onDisabled(Context context) {
        WidgetUtils.cancelUpdates(context);
        Utilities.log(context, "FREE_WIDGET", String.format(Locale.getDefault(), "onDisabled() called config %s - %d", AppPrefs.getFreeWidgetConfig(context), AppPrefs.getFreeWidgetId(context)));
    }

    @Override
    public void onEnabled(Context context) {
        Utilities.log(context, "FREE_WIDGET", String.format(Locale.getDefault(), "onEnabled()"));
        AppPrefs.setFreeWidgetEnabled(context, true);
        WidgetUtils.scheduleUpdates(context);
    }

    /**
     * super runs first so that AppWidgetProvider still dispatches the standard widget broadcasts,
     * such as onUpdate. The click actions are compared ignoring case, while the refresh-result
     * actions must match exactly.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        WidgetUtils.logIntent(intent, "FREE_WIDGET_RECEIVE");

        if (intent.getAction() == null) {
            Utilities.log(context, "FREE_WIDGET", "Empty intent received");
        } else {
            Utilities.log(context, "FREE_WIDGET", "onReceive action:" + intent.getAction());
            if (intent.getAction().equalsIgnoreCase("IS_FREE_WIDGET_CLICKED")) {
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context;
                // CLEAR_TASK replaces any existing task, so the app opens on HomeActivity.
                context.startActivity(new Intent(context, HomeActivity.class).putExtra(AppConstants.EXTRA_FROM_WIDGET, 0).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                AppPrefs.incrementCounter(context, "FREE_WIDGET_CLICK_COUNT");
            } else if (intent.getAction().equalsIgnoreCase("IS_RETRY_VIEW_CLICKED")) {
                String name = "Free widget";
                refresh(context, name);
            } else if (intent.getAction().equalsIgnoreCase("IS_EXPIRED_VIEW_CLICKED")) {
                // The configuration activity only checks that the expired key is present, and it
                // finishes at once unless a valid widget id is passed, so both extras are needed.
                Bundle extras = new Bundle();
                extras.putBoolean(AppConstants.EXTRA_SUBSCRIPTION_EXPIRED, true);
                extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppPrefs.getFreeWidgetId(context));
                Intent configureIntent = new Intent(context, FreeAppWidgetConfigureActivity.class).putExtras(extras);
                configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(configureIntent);
            } else if (intent.getAction().equals("WIDGET_REFRESH_ERROR")) {
                // The flag is cleared before updateAppWidgetUI so that the image callback hides
                // the spinner. errorType must name a RefreshError constant, or valueOf throws. A
                // missing extra becomes EXCEPTION.
                hideProgress(context);
                fetching = false;
                String errorType = intent.getStringExtra("errorType");
                WidgetRefresh.RefreshError refError = WidgetRefresh.RefreshError.EXCEPTION;

                if (errorType != null) {
                    refError = WidgetRefresh.RefreshError.valueOf(errorType);
                }

                updateAppWidgetUI(context, refError, "refresh_error");
            } else if (intent.getAction().equals("WIDGET_REFRESH_SUCCESS")) {
                hideProgress(context);
                fetching = false;
                updateAppWidgetUI(context, WidgetRefresh.RefreshError.NONE, "refresh_success");
            }
        }
    }

    /**
     * The ids are ignored; the redraw always targets the single stored widget id.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateAppWidgetUI(context, WidgetRefresh.RefreshError.NONE, "onUpdate()");
    }
}
