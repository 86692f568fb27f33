// Stand-in for RevenueCat's com.revenuecat.purchases.PurchasesConfiguration: what Purchases.configure
// is given (the app's context, API key and user id).
package com.revenuecat.purchases;

import android.content.Context;

public class PurchasesConfiguration {
    final Context context;
    final String appUserID;

    PurchasesConfiguration(Builder builder) {
        context = builder.context.getApplicationContext();
        appUserID = builder.appUserID;
    }

    public static class Builder {
        final Context context;
        String appUserID;

        /** The key names the store account; the stand-in has none to reach. */
        public Builder(Context context, String apiKey) {
            this.context = context;
        }

        public Builder appUserID(String appUserID) {
            this.appUserID = appUserID;
            return this;
        }

        public PurchasesConfiguration build() {
            return new PurchasesConfiguration(this);
        }
    }
}
