// Stand-in for RevenueCat's com.revenuecat.purchases.PurchaserInfo, the older name of CustomerInfo.
package com.revenuecat.purchases;

import java.util.Set;

public class PurchaserInfo extends CustomerInfo {
    PurchaserInfo(Set<String> activeEntitlements, Set<String> activeSubscriptions) {
        super(activeEntitlements, activeSubscriptions);
    }
}
