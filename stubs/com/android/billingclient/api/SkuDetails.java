// Stand-in for Google Play Billing's com.android.billingclient.api.SkuDetails: a store product read
// from one entry of the billing stand-in's catalogue. The letter-named getters are the names the
// paywall (ui.onboarding.subscription.SubscriptionFragment) calls.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final String subscriptionPeriod;
    private final String freeTrialPeriod;

    /** One catalogue product: {"id", "price", and for subscriptions "period" and "free_trial"}. */
    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("id");
        price = o.getString("price");
        subscriptionPeriod = o.optString("period", "");
        freeTrialPeriod = o.optString("free_trial", "");
    }

    public String getSku() {
        return sku;
    }

    /** The free trial as an ISO 8601 period such as "P3D"; empty when there is none. */
    public String a() {
        return freeTrialPeriod;
    }

    /** The formatted price, such as "$9.99". */
    public String d() {
        return price;
    }

    /** The billing period as an ISO 8601 period such as "P1M"; empty for a one-time product. */
    public String h() {
        return subscriptionPeriod;
    }
}
