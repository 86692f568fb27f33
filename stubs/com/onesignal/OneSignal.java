// Stand-in for the OneSignal push SDK, carrying both the 3.x calls (consent, ids, tags) and the 5.x
// calls (initWithContext, getNotifications) the app makes. No push server is reached: the user id
// is a local random id, there is no push token, and tags are kept in memory.
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.onesignal.notifications.INotificationsManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.UUID;

public class OneSignal {

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    private static final String TAG = "OneSignal";
    private static final String userId = UUID.randomUUID().toString();
    private static final JSONObject tags = new JSONObject();
    private static Context appContext;
    private static boolean userConsent;

    private OneSignal() {
    }

    public static void initWithContext(Context context, String appId) {
        appContext = context.getApplicationContext();
        Log.i(TAG, "initialized");
    }

    public static void provideUserConsent(boolean consent) {
        userConsent = consent;
        Log.i(TAG, "user consent " + consent);
    }

    /**
     * Hands the local user id, and no push token, to the handler on the main looper.
     */
    public static void idsAvailable(IdsAvailableHandler handler) {
        new Handler(Looper.getMainLooper()).post(() -> handler.idsAvailable(userId, null));
    }

    /**
     * Hands a copy of the tags sent so far to the handler on the main looper.
     */
    public static void getTags(GetTagsHandler handler) {
        JSONObject copy;
        synchronized (tags) {
            try {
                copy = new JSONObject(tags.toString());
            } catch (JSONException e) {
                copy = new JSONObject();
            }
        }
        JSONObject result = copy;
        new Handler(Looper.getMainLooper()).post(() -> handler.tagsAvailable(result));
    }

    /**
     * Adds the tags to those kept, replacing any with the same key.
     */
    public static void sendTags(JSONObject newTags) {
        synchronized (tags) {
            for (Iterator<String> keys = newTags.keys(); keys.hasNext(); ) {
                String key = keys.next();
                try {
                    tags.put(key, newTags.get(key));
                } catch (JSONException e) {
                    Log.w(TAG, "tag " + key + " not kept", e);
                }
            }
        }
    }

    /**
     * Whether the app may post notifications, read from the system; needs initWithContext first.
     */
    public static INotificationsManager getNotifications() {
        return () -> NotificationManagerCompat.from(appContext).areNotificationsEnabled();
    }
}
