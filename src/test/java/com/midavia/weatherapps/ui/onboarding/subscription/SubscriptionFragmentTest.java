/*
 * Robolectric tests of SubscriptionFragment hosted in a bare AppCompatActivity, with Purchases
 * configured again before each test. open adds the fragment and idles the main looper, so the
 * plans and prices are filled in before a test reads the fragment's views.
 * Purchases.setTestOutcome sets what later billing calls give back: an error makes the plan load
 * fail, null restores normal loading, and null with "premium" makes a purchase grant that
 * entitlement. The tests cover the three prices and the year plan's trial text, a purchase that
 * grants nothing, trial lengths read from product periods, retrying a failed load, and a granted
 * purchase.
 */
package com.midavia.weatherapps.ui.onboarding.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.midavia.grumpycatweather.R;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PackageType;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;
import com.revenuecat.purchases.models.StoreProduct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppPrefs;
import app.widget.subscription.LocationAddType;
import testsupport.Wait;

/** The paywall: plans from the billing stand-in's catalogue, trial text, unpaid buying, retry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionFragmentTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The fragment calls Purchases while it loads, so a configured instance must exist before
        // open.
        Purchases.configure(new PurchasesConfiguration.Builder(context, "test").build());
    }

    private SubscriptionFragment open() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SubscriptionFragment frag = (SubscriptionFragment) SubscriptionFragment.newInstance(LocationAddType.HOME, -1);
        // Adding to the back stack lets the close button remove the fragment, which isAdded later
        // confirms.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frag).addToBackStack(null).commit();
        // Idling runs the commit and the posted work that loads the plans into the views.
        shadowOf(Looper.getMainLooper()).idle();
        return frag;
    }

    @Test
    public void threePlansWithTheYearTrialBuyingAnswersUnpaidAndCloseReturns() {
        SubscriptionFragment frag = open();
        assertEquals("$1.99", frag.monthPriceTv.getText().toString());
        assertEquals("$9.99", frag.yearPriceTv.getText().toString());
        assertEquals("$24.99", frag.lifetimePriceTv.getText().toString());
        // The year plan's trial drives the opening title and text: a trial of "3 days" on
        // "$9.99/year".
        assertEquals(context.getString(R.string.start_free_trial), frag.titleTextview.getText().toString());
        assertEquals(context.getString(R.string.free_trial_text, "3 days", "$9.99/year"),
                frag.descriptionTextview.getText().toString());

        // Picking the month plan, which has no trial, then subscribing gives the error dialog, and
        // neither the subscribed nor the ad-free flag is set.
        frag.monthContainer.performClick();
        frag.subscribeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SweetAlertDialog.ERROR_TYPE, dialog.getAlertType());
        assertFalse(AppPrefs.isSubscribed(context));
        assertFalse(AppPrefs.isAdFree(context));

        // Close removes the fragment, so it is no longer added to the activity.
        frag.toolBarClose.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(frag.isAdded());
    }

    @Test
    public void trialLengthsKeepTheirNumberAndUnit() throws Exception {
        SubscriptionFragment frag = open();

        // selectPlan is called directly with a hand-built annual product; its free_trial is an
        // ISO-8601 period, and P1M must read "1 month".
        frag.selectPlan(frag.yearBottom, new Package(PackageType.ANNUAL, new StoreProduct(
                "{\"id\":\"y\",\"price\":\"$9.99\",\"period\":\"P1Y\",\"free_trial\":\"P1M\"}")));
        assertEquals(context.getString(R.string.free_trial_included, "1 month"), frag.trialTimeTv.getText().toString());
        frag.selectPlan(frag.yearBottom, new Package(PackageType.ANNUAL, new StoreProduct(
                "{\"id\":\"y\",\"price\":\"$9.99\",\"period\":\"P1Y\",\"free_trial\":\"P14D\"}")));
        assertEquals(context.getString(R.string.free_trial_included, "14 days"), frag.trialTimeTv.getText().toString());
    }

    @Test
    public void aFailedLoadRetries() {
        // The error is set before open, so the very first load fails and the "unable to load"
        // dialog appears.
        Purchases.setTestOutcome(new PurchasesError(PurchasesErrorCode.NetworkError, "offline"));
        SubscriptionFragment frag = open();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.unable_load_purchase), dialog.getTitleText());

        // The outcome is cleared before the retry, so the reload that follows succeeds.
        Purchases.setTestOutcome(null);
        // The dialog's cancel button is the retry action; after idling, the prices and the trial
        // layout show as on a normal load.
        dialog.getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("$1.99", frag.monthPriceTv.getText().toString());
        assertEquals(View.VISIBLE, frag.trialLayout.getVisibility());
    }

    @Test
    public void aGrantedPurchaseRemovesAdsAndConfirmsSuccess() throws Exception {
        SubscriptionFragment frag = open();
        // The next purchase grants the "premium" entitlement.
        Purchases.setTestOutcome(null, "premium");
        frag.subscribeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SweetAlertDialog.SUCCESS_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType());
        // The ad-free flag can be set after the success dialog appears, so the test polls for it
        // before asserting.
        Wait.until("ads removed", () -> AppPrefs.isAdFree(context));
        assertTrue(AppPrefs.isAdFree(context));
        assertTrue(AppPrefs.isSubscribed(context));
    }
}
