// Stand-in for RevenueCat's com.revenuecat.purchases.PackageType: the kind of a package in an
// offering.
package com.revenuecat.purchases;

public enum PackageType { MONTHLY, ANNUAL, LIFETIME }
