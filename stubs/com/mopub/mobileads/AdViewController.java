// Stand-in for the MoPub SDK's AdViewController, the part of a MoPubView that names the loaded ad.
package com.mopub.mobileads;

public class AdViewController {

    /**
     * The class of the ad network adapter that served the ad: null, since no ad is ever served.
     */
    public String getBaseAdClassName() {
        return null;
    }
}
