// Stand-in for RevenueCat's com.revenuecat.purchases.models.StoreProduct: a product of the billing
// stand-in's catalogue. It is also the SkuDetails that older callers read.
package com.revenuecat.purchases.models;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;

public class StoreProduct extends SkuDetails {
    private final Price price;
    private final Period period;
    private final SubscriptionOptions subscriptionOptions;

    public StoreProduct(String json) throws JSONException {
        super(json);
        price = new Price(d());
        period = Period.parse(h());
        Period trial = Period.parse(a());
        subscriptionOptions = new SubscriptionOptions(
                trial == null ? null : new SubscriptionOption(new PricingPhase(trial)));
    }

    public Price getPrice() {
        return price;
    }

    /** The billing period; null for a one-time product. */
    public Period getPeriod() {
        return period;
    }

    public SubscriptionOptions getSubscriptionOptions() {
        return subscriptionOptions;
    }
}
