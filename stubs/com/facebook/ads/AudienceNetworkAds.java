// Stand-in for Facebook Audience Network's AudienceNetworkAds: records that it was initialised.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {

    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
        Log.i("AudienceNetworkAds", "initialized");
    }
}
