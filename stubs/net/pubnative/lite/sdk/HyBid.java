// Stand-in for Verve's HyBid SDK (net.pubnative.lite.sdk.HyBid): records its initialisation.
package net.pubnative.lite.sdk;

import android.app.Application;
import android.util.Log;

/**
 * Only stores arguments and logs, unlike HyBid's real setup.
 */
public class HyBid {

    private static String appToken;
    private static boolean testMode;

    private HyBid() {
    }

    public static void initialize(String appToken, Application application) {
        HyBid.appToken = appToken;
        Log.i("HyBid", "initialized");
    }

    public static void setTestMode(boolean testMode) {
        HyBid.testMode = testMode;
    }
}
