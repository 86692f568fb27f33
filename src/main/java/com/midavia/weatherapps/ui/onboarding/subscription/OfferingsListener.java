/*
 * Takes the RevenueCat offerings, keeps the month, year and lifetime packages on the fragment and
 * writes their formatted prices into its views. It then selects exactly one plan and highlights
 * it. The load error is shown instead when no plan is known, or when the request itself fails.
 */
package com.midavia.weatherapps.ui.onboarding.subscription;

import androidx.annotation.NonNull;

import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;

/**
 * Fills the paywall's month, year and lifetime plans from the current offering and selects the
 * year plan, else the month plan, else lifetime. No offering, or one without any of these, shows
 * the load error.
 */
class OfferingsListener implements ReceiveOfferingsCallback {
    private final SubscriptionFragment frag;

    OfferingsListener(SubscriptionFragment frag) {
        this.frag = frag;
    }

    @Override
    public void onReceived(@NonNull Offerings offerings) {
        // The answer can arrive after the fragment has left its activity, and then its price views
        // must not be touched.
        if (!frag.isAdded()) {
            return;
        }
        Offering offering = offerings.getCurrent();
        if (offering != null) {
            for (Package pkg : offering.getAvailablePackages()) {
                String price = pkg.getProduct().getPrice().getFormatted();
                // Any other package type, weekly for example, is ignored.
                switch (pkg.getPackageType()) {
                    case MONTHLY:
                        frag.monthPackage = pkg;
                        frag.monthPriceTv.setText(price);
                        break;
                    case ANNUAL:
                        frag.yearPackage = pkg;
                        frag.yearPriceTv.setText(price);
                        break;
                    case LIFETIME:
                        frag.lifetimePackage = pkg;
                        frag.lifetimePriceTv.setText(price);
                        break;
                }
            }
        }
        // These fields are never cleared here, so packages kept from an earlier response (before a
        // Retry, say) still count toward this check.
        if (frag.monthPackage == null && frag.yearPackage == null && frag.lifetimePackage == null) {
            frag.showLoadError();
            return;
        }
        // The priority is year, then month, then lifetime. With only month and lifetime,
        // yearSelected is false and monthSelected is true. With lifetime alone, both are false and
        // lifetimeSelected becomes true.
        frag.yearSelected = frag.yearPackage != null;
        frag.monthSelected = !frag.yearSelected && frag.monthPackage != null;
        frag.lifetimeSelected = !frag.yearSelected && !frag.monthSelected;
        SubscriptionFragment.highlightSelectedPlan(frag);
    }

    @Override
    public void onError(@NonNull PurchasesError error) {
        // A detached fragment shows nothing, and this request is not tried again.
        if (frag.isAdded()) {
            frag.showLoadError();
        }
    }
}
