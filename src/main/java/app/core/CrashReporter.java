/*
 * Static wrappers over the Firebase Crashlytics singleton for breadcrumb logs, caught exceptions
 * and custom keys; the class is abstract and has no instance members.
 */
package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

public abstract class CrashReporter {

    public static void logFormatted(int priority,String tag,String msg) {
        // Example: priority 6, tag "Net" and msg "timeout" become the breadcrumb "6/Net: timeout".
        FirebaseCrashlytics.getInstance().log(String.format(Locale.ENGLISH, "%d/%s: %s", priority, tag,msg));
    }

    public static void log(String msg) {
        FirebaseCrashlytics.getInstance().log(msg);
    }

    public static void recordException(Exception ex) {
        FirebaseCrashlytics.getInstance().recordException(ex);
    }

    public static void recordThrowable(Throwable t) {
        FirebaseCrashlytics.getInstance().recordException(t);
    }

    public static void setCrashKey(String key,String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

}
