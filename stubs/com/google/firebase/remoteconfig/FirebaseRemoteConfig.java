// Stand-in for Firebase Remote Config's FirebaseRemoteConfig. No config server is reached, so the
// values in force are the in-app defaults: setDefaultsAsync reads them from an XML resource
// (<defaultsMap><entry><key>..</key><value>..</value></entry>..</defaultsMap>) and keeps them in
// SharedPreferences, as the real SDK keeps its defaults across launches.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;
    private final Context context;
    private final SharedPreferences defaults;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
        defaults = context.getSharedPreferences("firebase_remote_config_defaults", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    /**
     * Replaces the defaults with the entries of the XML resource.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        SharedPreferences.Editor editor = defaults.edit().clear();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) {
                        editor.putString(key, value);
                    }
                    key = null;
                    value = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            return Tasks.forException(e);
        }
        editor.apply();
        return Tasks.forResult(null);
    }

    /**
     * Succeeds with false: there are no server values, so nothing new is activated and the
     * defaults stay in force.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /**
     * The default for the key, or "" when it has none.
     */
    public String getString(String key) {
        return defaults.getString(key, "");
    }
}
