// Stand-in for RevenueCat's com.revenuecat.purchases.models.Price: a product's price as shown.
package com.revenuecat.purchases.models;

public class Price {
    private final String formatted;

    Price(String formatted) {
        this.formatted = formatted;
    }

    public String getFormatted() {
        return formatted;
    }
}
