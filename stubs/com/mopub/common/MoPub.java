// Stand-in for the MoPub SDK's MoPub entry point (MoPub is retired and not served here). It records
// the initialisation; no ad network is ever reached, so every ad load reports no fill.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {

    private static final String TAG = "MoPub";
    private static final PersonalInfoManager personalInfoManager = new PersonalInfoManager();
    private static boolean sdkInitialized;

    private MoPub() {
    }

    /**
     * Records the configuration and reports the end of initialisation on the main looper.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     SdkInitializationListener listener) {
        Log.i(TAG, "initializeSdk: ad unit '" + configuration.adUnitId + "', mediated networks "
                + configuration.mediatedNetworkConfigurations.keySet());
        new Handler(Looper.getMainLooper()).post(() -> {
            sdkInitialized = true;
            if (listener != null) {
                listener.onInitializationFinished();
            }
        });
    }

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }

    // Lifecycle hooks: no ad is ever shown, so there is nothing to pause, resume or stop.
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }
}
