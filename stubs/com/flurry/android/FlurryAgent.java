// Stand-in for Flurry Analytics' FlurryAgent: records the session set-up, version and location.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static String versionName;
    private static float latitude;
    private static float longitude;

    private FlurryAgent() {
    }

    public static void setVersionName(String versionName) {
        FlurryAgent.versionName = versionName;
    }

    public static void setLocation(float latitude, float longitude) {
        FlurryAgent.latitude = latitude;
        FlurryAgent.longitude = longitude;
    }

    public static class Builder {
        private boolean logEnabled;
        private boolean captureUncaughtExceptions;
        private long continueSessionMillis;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean captureUncaughtExceptions) {
            this.captureUncaughtExceptions = captureUncaughtExceptions;
            return this;
        }

        public Builder withContinueSessionMillis(long continueSessionMillis) {
            this.continueSessionMillis = continueSessionMillis;
            return this;
        }

        /**
         * Only logs the settings; the context and API key are ignored and no session starts,
         * unlike Flurry, where build initialises the agent with that key.
         */
        public void build(Context context, String apiKey) {
            Log.i(TAG, "started: session continues for " + continueSessionMillis + " ms, crash capture "
                    + captureUncaughtExceptions + ", logging " + logEnabled);
        }
    }
}
