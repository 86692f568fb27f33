// Stand-in for RevenueCat's com.revenuecat.purchases.EntitlementInfos: a customer's entitlements by
// identifier.
package com.revenuecat.purchases;

import java.util.Map;

public class EntitlementInfos {
    private final Map<String, EntitlementInfo> all;

    EntitlementInfos(Map<String, EntitlementInfo> all) {
        this.all = all;
    }

    public Map<String, EntitlementInfo> getAll() {
        return all;
    }
}
