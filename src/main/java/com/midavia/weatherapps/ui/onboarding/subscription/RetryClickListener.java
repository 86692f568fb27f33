package com.midavia.weatherapps.ui.onboarding.subscription;

import com.revenuecat.purchases.Purchases;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The load error's Retry: closes the dialog and asks for the offerings again.
 */
class RetryClickListener implements SweetAlertDialog.OnSweetClickListener {
    private final SubscriptionFragment frag;

    RetryClickListener(SubscriptionFragment frag) {
        this.frag = frag;
    }

    @Override
    public void onClick(SweetAlertDialog dialog) {
        dialog.dismiss();
        Purchases.getSharedInstance().getOfferings(new OfferingsListener(frag));
    }
}
