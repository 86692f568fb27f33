// Stand-in for RevenueCat's com.revenuecat.purchases.PurchasesErrorCode: the kinds of billing error.
package com.revenuecat.purchases;

/**
 * Only five of RevenueCat's many error codes are present.
 */
public enum PurchasesErrorCode {
    StoreProblemError("There was a problem with the store."),
    PurchaseCancelledError("Purchase was cancelled."),
    PurchaseNotAllowedError("The device or user is not allowed to make the purchase."),
    NetworkError("Error performing request."),
    UnknownBackendError("There was an unknown backend error.");

    private final String description;

    PurchasesErrorCode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
