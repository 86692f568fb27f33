/*
 * Checks the widget paywall that FreeAppWidgetConfigureActivity shows for an expired widget.
 * open() configures billing, sets the outcome the billing calls will give, stores a data agreement
 * date and starts the configure screen for a widget id, then idles the main looper so the plans
 * have loaded. The tests cover the yearly trial label, a failed store purchase, switching to all
 * plans and back, closing, retrying a failed load, a granted purchase leading to city selection,
 * and that a purchase still configures the widget whose paywall was tapped after another paywall
 * or plans screen was created.
 */
package app.widget.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.midavia.weatherapps.R;
import com.midavia.weatherapps.ui.onboarding.subscription.SubscriptionFragment;
import com.midavia.weatherapps.widget.freewidgetconfig.FreeAppWidgetConfigureActivity;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppConstants;
import app.core.AppPrefs;
import app.jaltelix.WidgetCitySelectionFragment;

/** The widget paywall, opened by a tap on an expired widget (its configure screen). */
@RunWith(RobolectricTestRunner.class)
public class WidgetSubscriptionFragmentTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /** The paywall, with the billing stand-in answering that error (null: its plans). */
    private FragmentActivity open(PurchasesError error) {
        // Widget id 9 unless a test needs two widgets.
        return open(error, 9);
    }

    /** The paywall of that widget. */
    private FragmentActivity open(PurchasesError error, int widgetId) {
        Purchases.configure(new PurchasesConfiguration.Builder(context, "test").build());
        // A null error lets the plans load; a non-null error makes loading fail with it.
        Purchases.setTestOutcome(error);
        AppPrefs.saveString(context, "data_agreement_date", "1700000000");
        // The expired flag makes the screen open the paywall for this widget id.
        FragmentActivity activity = Robolectric.buildActivity(FreeAppWidgetConfigureActivity.class, new Intent()
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra(AppConstants.EXTRA_SUBSCRIPTION_EXPIRED, true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tap(FragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theYearTrialIsOfferedBuyingAnswersUnpaidAndAllPlansAndCloseWork() {
        FragmentActivity activity = open(null);
        TextView price = activity.findViewById(R.id.price_label);
        // The label is built from the three-day trial text and its length, 3.
        assertEquals(context.getString(R.string.then_only_price_a_year_price_breakdown, "3 DAY", 3), price.getText().toString());

        tap(activity, R.id.widget_subscribe_button);
        // With no product granted, buying ends in the store error toast and leaves the user
        // unsubscribed.
        assertEquals("There was a problem with the store.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.isSubscribed(context));

        tap(activity, R.id.widget_all_plans_button);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SubscriptionFragment);
        tap(activity, R.id.toolbar_close);
        // Closing all plans returns to the widget paywall in the same container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WidgetSubscriptionFragment);

        tap(activity, R.id.widget_close_button);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedLoadRetries() {
        FragmentActivity activity = open(new PurchasesError(PurchasesErrorCode.NetworkError, "offline"));
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // A failed load shows a dialog with the generic error text.
        assertEquals(context.getString(R.string.something_went_wrong), alert.getContentText());

        Purchases.setTestOutcome(null);
        // Confirming after clearing the error retries the load, which closes the dialog and fills
        // the price.
        alert.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        assertEquals(context.getString(R.string.then_only_price_a_year_price_breakdown, "3 DAY", 3),
                ((TextView) activity.findViewById(R.id.price_label)).getText().toString());
    }

    @Test
    public void aGrantedPurchaseStoresThePaidStateAndGoesOnToCitySelection() {
        FragmentActivity activity = open(null);
        // Grants the "premium" product to the next purchase.
        Purchases.setTestOutcome(null, "premium");

        tap(activity, R.id.widget_subscribe_button);
        assertTrue(AppPrefs.isSubscribed(context));
        // A granted purchase marks the user subscribed and moves this screen on to city selection.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WidgetCitySelectionFragment);
    }

    @Test
    public void aPaywallOpenedBeforeAnotherWidgetsStillConfiguresItsOwnWidget() {
        FragmentActivity first = open(null, 9);
        // A second paywall for widget 10 opens after the first, the case that must not steal the
        // first one's widget.
        open(null, 10);
        Purchases.setTestOutcome(null, "premium");

        tap(first, R.id.widget_subscribe_button);
        // Row 0 is the current location, row 1 the first saved city.
        ((ListView) first.findViewById(R.id.city_list)).performItemClick(null, 1, 1);
        // Picking row 1 completes configuration for widget 9, the first paywall's widget, not 10.
        assertEquals(9, shadowOf(first).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Widget 9 is also stored as the free widget.
        assertEquals(9, AppPrefs.getFreeWidgetId(context));
    }

    @Test
    public void aPurchaseInAllPlansGoesOnToThisWidgetsCitySelectionAfterAnotherPaywallOpened() {
        FragmentActivity activity = open(null, 9);
        tap(activity, R.id.widget_all_plans_button);
        // Creating another SubscriptionFragment after this one opened must not change which widget
        // this purchase configures.
        SubscriptionFragment.newInstance(LocationAddType.HOME, -1);
        Purchases.setTestOutcome(null, "premium");

        tap(activity, R.id.subscribe_button);
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof WidgetCitySelectionFragment);
        ((ListView) activity.findViewById(R.id.city_list)).performItemClick(null, 1, 1);
        // The result is for widget 9, the widget this screen was opened for.
        assertEquals(9, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }
}
