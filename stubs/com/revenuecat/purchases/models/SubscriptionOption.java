// Stand-in for RevenueCat's com.revenuecat.purchases.models.SubscriptionOption: a way to buy a
// subscription, here one that starts with a free phase.
package com.revenuecat.purchases.models;

public class SubscriptionOption {
    private final PricingPhase freePhase;

    SubscriptionOption(PricingPhase freePhase) {
        this.freePhase = freePhase;
    }

    public PricingPhase getFreePhase() {
        return freePhase;
    }
}
