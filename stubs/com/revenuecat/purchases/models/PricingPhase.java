// Stand-in for RevenueCat's com.revenuecat.purchases.models.PricingPhase: one phase of a
// subscription option, here the free phase with its length.
package com.revenuecat.purchases.models;

public class PricingPhase {
    private final Period billingPeriod;

    PricingPhase(Period billingPeriod) {
        this.billingPeriod = billingPeriod;
    }

    public Period getBillingPeriod() {
        return billingPeriod;
    }
}
