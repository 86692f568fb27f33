/*
 * Handles the result of a paywall purchase. It always closes the progress dialog first, then hands
 * a completed purchase to the fragment's success path, or shows the store's error message unless
 * the user cancelled.
 */
package com.midavia.weatherapps.ui.onboarding.subscription;

import androidx.annotation.NonNull;

import com.midavia.grumpycatweather.R;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.models.StoreTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The paywall's purchase result: closes the progress dialog, then continues to the success path
 * or shows the store's error. A purchase the user cancelled shows nothing.
 */
class PurchaseListener implements PurchaseCallback {
    private final SubscriptionFragment frag;

    PurchaseListener(SubscriptionFragment frag) {
        this.frag = frag;
    }

    /**
     * Nulling the field makes a second call a no-op and tells the fragment that no purchase is in
     * progress.
     */
    private void dismissProgress() {
        if (frag.progressDialog != null) {
            frag.progressDialog.dismiss();
            frag.progressDialog = null;
        }
    }

    @Override
    public void onCompleted(@NonNull StoreTransaction storeTransaction, @NonNull CustomerInfo customerInfo) {
        dismissProgress();
        SubscriptionFragment.onPurchaseSuccess(frag, storeTransaction);
    }

    @Override
    public void onError(@NonNull PurchasesError error, boolean userCancelled) {
        dismissProgress();
        // A cancelled purchase shows no dialog. A detached fragment is also skipped, because
        // getString and the dialog both need an attached fragment.
        if (!userCancelled && frag.isAdded()) {
            SweetAlertDialog dialog = new SweetAlertDialog(frag.context, SweetAlertDialog.ERROR_TYPE);
            dialog.setTitleText(frag.getString(R.string.oops));
            dialog.setContentText(error.getMessage());
            dialog.show();
        }
    }
}
