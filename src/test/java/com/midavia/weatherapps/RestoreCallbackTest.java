/*
 * Checks the restore-purchases row of SettingsFragment, hosted in a bare AppCompatActivity. Each
 * test sets the purchases library's test outcome, taps the row, idles the main looper and returns
 * the content text of the latest SweetAlertDialog. The tests also check how the stored subscribed
 * flag follows the outcome, and that an error's description appears as a toast.
 */
package com.midavia.weatherapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppPrefs;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RestoreCallbackTest {

    private AppCompatActivity activity;

    @Before
    public void openSettings() {
        // Resets the outcome before each test so that an outcome set by one test does not carry
        // into the next.
        Purchases.setTestOutcome(null);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SettingsFragment()).commitNow();
    }

    private String restore() {
        activity.findViewById(R.id.restorePurchasesRow).performClick();
        // Idling lets the posted restore callback run and show its dialog before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText();
    }

    @Test
    public void unpaidFindsNothingAndClearsAStalePaidState() {
        // The flag starts true, so the assertion shows that finding nothing clears it.
        AppPrefs.setSubscribed(activity, true);
        assertEquals("No purchases found.", restore());
        assertFalse(AppPrefs.isSubscribed(activity));
    }

    @Test
    public void anActiveSubscriptionIsRestored() {
        Purchases.setTestOutcome(null, "prime");
        assertEquals("Purchases restored successfully", restore());
        assertTrue(AppPrefs.isSubscribed(activity));
    }

    @Test
    public void anErrorShowsNoPurchasesAndTheError() {
        Purchases.setTestOutcome(new PurchasesError(PurchasesErrorCode.NetworkError, "offline"));
        assertEquals("No purchases found.", restore());
        // The toast carries the error code's own description, not the message passed with the
        // error.
        assertEquals(PurchasesErrorCode.NetworkError.getDescription(), ShadowToast.getTextOfLatestToast());
    }
}
