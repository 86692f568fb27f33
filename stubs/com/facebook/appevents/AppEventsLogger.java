// Stand-in for the Facebook Android SDK's AppEventsLogger: app events go to the device log once
// FacebookSdk is initialised (the app initialises it only with the user's consent).
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import com.facebook.FacebookSdk;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        if (FacebookSdk.isInitialized()) {
            Log.i("AppEventsLogger", "event " + eventName);
        }
    }
}
