// Stand-in for Google Play Billing's Purchase class, under the name the paywall
// (ui.onboarding.subscription.SubscriptionFragment.onPurchaseSuccess) uses for it. The billing
// stand-in's StoreTransaction is one, so a purchase callback can hand it on.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class j {
    private final String orderId;
    private final String purchaseToken;
    private final ArrayList<String> skus;

    public j(String orderId, String purchaseToken, List<String> skus) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.skus = new ArrayList<>(skus);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }
}
