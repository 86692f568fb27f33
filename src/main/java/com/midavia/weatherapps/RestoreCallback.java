/*
 * Receives the result of a purchase restore started from SettingsFragment and sends it back to
 * that fragment as a success or failure dialog. On error it reports failure, logs an analytics
 * event with the error text and the screen name, and shows the message. On success it first syncs
 * the customer info into stored preferences, then reads those preferences to decide whether
 * anything was restored.
 */
package com.midavia.weatherapps;

import app.core.AppPrefs;
import app.core.SubscriptionSync;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.midavia.weatherapps.utils.Utilities;

class RestoreCallback implements ReceiveCustomerInfoCallback {

    final SettingsFragment fragment;

    RestoreCallback(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public void onError(@NonNull PurchasesError error) {
        SettingsFragment.handleRestoreFailure(fragment);
        Bundle params = new Bundle();
        params.putString("error_description", error.getMessage());
        params.putString("screen", "settings");
        FirebaseAnalytics.getInstance(fragment.getActivity()).logEvent("rev_cat_restore_error", params);

        Utilities.showMessage(fragment.getActivity(), error.getMessage(), false);
    }

    @Override
    public void onReceived(@NonNull CustomerInfo customerInfo) {
        // Must run before the check below, because that check reads the preferences this sync
        // updates.
        SubscriptionSync.syncCustomerInfo(fragment.getActivity(), customerInfo, "Settings");

        // Nothing was restored unless there are purchases, a subscription or the ad-free state
        if (AppPrefs.getOwnedThemes(fragment.getActivity()).size() <= 0 && !AppPrefs.isSubscribed(fragment.getActivity()) && !AppPrefs.isAdFree(fragment.getActivity())) {
            SettingsFragment.handleRestoreFailure(fragment);
        } else {
            SettingsFragment.handleRestoreSuccess(fragment);
        }
    }
}
