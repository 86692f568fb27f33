/*
 * Configuration screen for the widget. It reads the widget id from the launch intent and finishes
 * at once without a valid one. Otherwise it fills the container with one fragment: data agreement
 * when no agreement date is stored, subscription when launched with the expired extra, or, for a
 * first widget, city selection or subscription depending on subscription status. When a widget id
 * is already stored, it shows a warning dialog instead.
 */
package com.midavia.weatherapps.widget.freewidgetconfig;

import app.jaltelix.WidgetCitySelectionFragment;
import app.core.AppConstants;
import app.core.AppPrefs;
import app.core.CrashReporter;
import app.widget.subscription.WidgetSubscriptionFragment;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.midavia.weatherapps.R;
import com.midavia.weatherapps.ui.onboarding.dataAgreement.DataAgreementFragment;
import com.midavia.weatherapps.utils.Utilities;
import com.midavia.weatherapps.widget.widgetUtils.WidgetUtils;

import java.util.Locale;
import java.util.Objects;

import base.BaseActivity;

/**
 * The configuration screen for the free app widget.
 */
public class FreeAppWidgetConfigureActivity extends BaseActivity {

    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no extras or no id, which makes onCreate
     * finish.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Called from the warning dialog's confirm button. It closes the dialog and then the activity,
     * leaving the cancelled result in place.
     */
    private void dismissAndFinish(SweetAlertDialog dialog) {
        dialog.cancel();
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        configureActivity = this;
        // Set before any early return, so leaving without a later result tells the widget host
        // that placement was cancelled and the widget is dropped.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_app_widget_configure);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        SharedPreferences sharedPrefs = getSharedPreferences("user_settings", Context.MODE_PRIVATE);
        String dataAgreementDate = sharedPrefs.getString("data_agreement_date", "");
        Objects.requireNonNull(dataAgreementDate);

        // An empty stored date means the data agreement was never accepted, so that flow runs
        // before any subscription or city choice.
        if (dataAgreementDate.isEmpty()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                            R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.container, DataAgreementFragment.newInstanceWithFlow(appWidgetId, 1))
                    .commit();
        } else {
            // Only the key's presence is checked, so the int extra from createClickIntent and the
            // boolean extra from onReceive both lead here.
            if (extras != null && extras.containsKey(AppConstants.EXTRA_SUBSCRIPTION_EXPIRED)) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, WidgetSubscriptionFragment.newInstance(appWidgetId, 1))
                        .commitNow();
            } else {
                // Both ids at -1 means no widget is recorded; onDeleted resets the free id to -1.
                // A subscriber clears the free widget config and picks a city; anyone else is sent
                // to the subscription screen.
                if (AppPrefs.getPremiumWidgetId(configureActivity) == -1 && AppPrefs.getFreeWidgetId(configureActivity) == -1) {
                    Utilities.logEvent(this, "FREE_WIDGET", "free widget drag and drop success ");
                    String countryCode = Locale.getDefault().getCountry();

                    if (AppPrefs.isSubscribed(configureActivity)) {
                        AppPrefs.setFreeWidgetConfig(configureActivity, "");
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, WidgetCitySelectionFragment.newInstance(appWidgetId, 1))
                                .commitNow();
                    } else {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, WidgetSubscriptionFragment.newInstance(appWidgetId, 1))
                                .commitNow();
                    }
                } else {
                    // A widget is already placed: keep its settings when this one gets deleted
                    AppPrefs.setWidgetDeleteIgnored(configureActivity, true);

                    // Both ids and whether each widget is active are logged and reported as a
                    // synthetic exception; the dialog then ends the flow without placing this
                    // widget.
                    int premiumWidgetId = AppPrefs.getPremiumWidgetId(configureActivity);
                    int freeWidgetId = AppPrefs.getFreeWidgetId(configureActivity);
                    boolean isFreeWidgetAdded = WidgetUtils.isFreeWidgetActive(this);
                    boolean isPremiumWidgetAdded = WidgetUtils.isPremiumWidgetActive(this);

                    Utilities.logEvent(this, "FREE_WIDGET", String.format(Locale.getDefault(),
                            "widget drag and drop bug.. freewidgetid=%d, isfreeactive=%s --- premWidgetId=%d, isPremiumActive=%s",
                            freeWidgetId, isFreeWidgetAdded, premiumWidgetId, isPremiumWidgetAdded)
                    );
                    String message = String.format(Locale.getDefault(),
                            "widget drag and drop bug.. freewidgetid=%d, isfreeactive=%s --- premWidgetId=%d, isPremiumActive=%s",
                            freeWidgetId, isFreeWidgetAdded, premiumWidgetId, isPremiumWidgetAdded);
                    CrashReporter.recordException(new Exception(message));

                    new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("")
                            .setContentText(getString(R.string.widget_not_supported))
                            .setConfirmText(getString(R.string.close))
                            .setConfirmClickListener(sweetAlertDialog -> dismissAndFinish(sweetAlertDialog)).show();
                }
            }
        }
    }
}
