// Stand-in for RevenueCat's com.revenuecat.purchases.EntitlementInfo: one entitlement of a customer.
package com.revenuecat.purchases;

public class EntitlementInfo {
    private final String identifier;
    private final boolean active;

    EntitlementInfo(String identifier, boolean active) {
        this.identifier = identifier;
        this.active = active;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isActive() {
        return active;
    }
}
