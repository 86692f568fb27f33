// Stand-in for RevenueCat's com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener, the
// older form of ReceiveCustomerInfoCallback.
package com.revenuecat.purchases.interfaces;

import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.PurchasesError;

public interface ReceivePurchaserInfoListener {
    void onReceived(PurchaserInfo purchaserInfo);

    void onError(PurchasesError error);
}
