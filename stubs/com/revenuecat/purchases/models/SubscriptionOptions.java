// Stand-in for RevenueCat's com.revenuecat.purchases.models.SubscriptionOptions: the options of a
// product, of which callers ask for the free-trial one.
package com.revenuecat.purchases.models;

public class SubscriptionOptions {
    private final SubscriptionOption freeTrial;

    SubscriptionOptions(SubscriptionOption freeTrial) {
        this.freeTrial = freeTrial;
    }

    /** Null when the product has no free trial. */
    public SubscriptionOption getFreeTrial() {
        return freeTrial;
    }
}
