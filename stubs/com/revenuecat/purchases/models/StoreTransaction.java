// Stand-in for RevenueCat's com.revenuecat.purchases.models.StoreTransaction: the record of a
// purchase (order id, token, product ids), kept on the Play Billing purchase stand-in it extends.
package com.revenuecat.purchases.models;

import com.android.billingclient.api.j;

import java.util.List;

public class StoreTransaction extends j {
    public StoreTransaction(String orderId, String purchaseToken, List<String> skus) {
        super(orderId, purchaseToken, skus);
    }
}
