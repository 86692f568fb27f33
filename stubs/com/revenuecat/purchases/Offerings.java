// Stand-in for RevenueCat's com.revenuecat.purchases.Offerings: the offerings of the catalogue.
package com.revenuecat.purchases;

public class Offerings {
    private final Offering current;

    Offerings(Offering current) {
        this.current = current;
    }

    /** Null when the catalogue names no current offering. */
    public Offering getCurrent() {
        return current;
    }
}
