// Stand-in for MoPub's AppLovin mediation adapter configuration; only its class name is used.
package com.mopub.mobileads;

public class AppLovinAdapterConfiguration {
}
