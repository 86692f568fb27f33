// Stand-in for RevenueCat's com.revenuecat.purchases.CustomerInfo: what the customer owns
// (entitlements and active subscription product ids).
package com.revenuecat.purchases;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CustomerInfo {
    private final EntitlementInfos entitlements;
    private final Set<String> activeSubscriptions;

    /** Each entitlement named is active. */
    CustomerInfo(Set<String> activeEntitlements, Set<String> activeSubscriptions) {
        Map<String, EntitlementInfo> all = new HashMap<>();
        // All entitlements built here are active; RevenueCat's getAll also lists expired ones.
        for (String id : activeEntitlements) {
            all.put(id, new EntitlementInfo(id, true));
        }
        this.entitlements = new EntitlementInfos(Collections.unmodifiableMap(all));
        this.activeSubscriptions = Collections.unmodifiableSet(new HashSet<>(activeSubscriptions));
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }

    public Set<String> getActiveSubscriptions() {
        return activeSubscriptions;
    }
}
