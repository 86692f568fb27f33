package app.core;

import android.content.Context;
import android.util.Log;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Makes the stored paid state match the billing service's CustomerInfo: the "prime" entitlement is
 * the subscription, "remove_ads" the ad-free state, and every other active entitlement an owned
 * theme. The stored values are updated before this returns, so callers can read them at once.
 */
public abstract class SubscriptionSync {

    public static void syncCustomerInfo(Context context, CustomerInfo customerInfo, String source) {
        boolean prime = false;
        boolean removeAds = false;
        Set<String> themes = new HashSet<>();
        for (EntitlementInfo entitlement : customerInfo.getEntitlements().getAll().values()) {
            if (!entitlement.isActive()) {
                continue;
            }
            String id = entitlement.getIdentifier();
            if (id.equalsIgnoreCase("prime")) {
                prime = true;
            } else if (id.equalsIgnoreCase("remove_ads")) {
                removeAds = true;
            } else {
                themes.add(id);
            }
        }
        AppPrefs.setSubscribed(context, prime);
        AppPrefs.putBoolean(context, AppPrefs.KEY_AD_FREE, removeAds);
        AppPrefs.setActiveThemes(context, themes);
        Log.i("SubscriptionSync", source + ": prime " + prime + ", ad-free " + removeAds + ", themes " + themes);
    }
}
