// Stand-in for the Facebook Android SDK's FacebookSdk: records the collection switches and whether
// the SDK was initialised. AppEventsLogger logs only once it is.
package com.facebook;

import android.util.Log;

public class FacebookSdk {

    private static boolean autoLogAppEventsEnabled;
    private static boolean advertiserIdCollectionEnabled;
    private static boolean autoInitEnabled;
    private static boolean fullyInitialized;

    private FacebookSdk() {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIdCollectionEnabled = enabled;
    }

    public static void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static void fullyInitialize() {
        fullyInitialized = true;
        Log.i("FacebookSdk", "initialized");
    }

    public static boolean isInitialized() {
        return fullyInitialized;
    }
}
