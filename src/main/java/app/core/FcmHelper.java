/*
 * Sets up push notifications around Firebase Cloud Messaging. It creates a high-importance channel
 * with custom sound, lights and vibration, stores the registration token, decides whether to
 * prompt for the notification permission, and subscribes to a topic by paid status. The static
 * methods share state only through AppPrefs, which holds the token and the prompt flag.
 * fetchPushToken returns at once; "push_token" is written later, and not at all if the fetch
 * fails.
 */
package app.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.midavia.weatherapps.R;

public abstract class FcmHelper {

    private static String TAG = "FCMHelper";

    public static void createNotificationChannel(Context context,String channelName, String channelId) {
        // Channels exist only from API 26, so on older releases this method returns without
        // effect.
        String channelDescription = "Content Updates";

        // Check if the device is running Android Oreo or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Get the NotificationManager
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            // Create a new NotificationChannel
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelDescription);

            // Configure the notification sound
            Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.weather_notification);
            // The sound points at a raw resource of this package by its numeric id. Android keeps
            // sound, lights and vibration fixed once a channel id exists, so edits here reach only
            // devices where the channel is not yet created.
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setSound(soundUri, attributes);

            // Configure notification LED color
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);

            // Configure notification vibration
            channel.enableVibration(true);
            // The values alternate off and on durations in milliseconds: wait 100, vibrate 200,
            // wait 300, vibrate 400, wait 500.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});

            // Configure notification badge
            channel.setShowBadge(true);

            // Create the NotificationChannel
            notificationManager.createNotificationChannel(channel);
        }
    }
    private static void handleTokenResult(Context context, Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
            return;
        }
        // Get new FCM registration token
        String token = task.getResult();
        AppPrefs.saveString(context, "push_token", token);
    }


    public static void fetchPushToken(Context context) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> handleTokenResult(context, task));
    }

    // Returns true when notifications are disabled & hasn't yet been requested
    public static boolean needsNotificationPrompt(Context context) {
        boolean notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        // All three must hold: notifications are off, the API level is 33 or above, where the
        // runtime permission exists, and the prompt flag is not yet set. Below API 33 the result
        // is always false.
        return !notificationsEnabled && currentApiVersion >= android.os.Build.VERSION_CODES.TIRAMISU && !AppPrefs.getBoolean(context, "push_notif_prompt_consumed", false);
    }

    // Update topic to subscribe based on user status.
    public static void updateTopicSubscription(Context context) {
        // These format to "grumpy_free" and "grumpy_paid". The subscribe calls return tasks that
        // are not awaited, so the switch completes in the background and its outcome is not
        // checked here.
        String topicFree = (String.format("%s_free", "grumpy"));
        String topicPaid = (String.format("%s_paid", "grumpy"));
        if (AppPrefs.isPaidUser(context)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topicFree);
            FirebaseMessaging.getInstance().subscribeToTopic(topicPaid);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topicPaid);
            FirebaseMessaging.getInstance().subscribeToTopic(topicFree);
        }
    }


}
