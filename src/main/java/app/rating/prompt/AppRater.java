package app.rating.prompt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Button;

/**
 * Asks for a store rating once the app has been used long enough: after the given number of days
 * since the first launch and the given number of launches. Kept in the preferences
 * "apprate_prefs": "dont_show_again" (set by Yes and No), the launch count, the first launch time
 * and whether the app has crashed. "Later" starts the count again.
 */
public class AppRater {
    static final String PREFS = "apprate_prefs";
    static final String DONT_SHOW_AGAIN = "dont_show_again";
    static final String LAUNCH_COUNT = "launch_count";
    static final String FIRST_LAUNCH = "date_firstlaunch";
    static final String APP_CRASHED = "app_has_crashed";

    private final Activity activity;
    private final SharedPreferences prefs;
    private AlertDialog.Builder dialogBuilder;
    private long daysUntilPrompt;
    private int launchesUntilPrompt;
    private boolean showAfterCrash = true;
    private DialogInterface.OnClickListener clickListener;

    public AppRater(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The dialog to show; its three buttons are Yes (rate), No and Later. */
    public AppRater setCustomDialog(AlertDialog.Builder builder) {
        dialogBuilder = builder;
        return this;
    }

    public AppRater setDaysUntilPrompt(long days) {
        daysUntilPrompt = days;
        return this;
    }

    public AppRater setLaunchesUntilPrompt(int launches) {
        launchesUntilPrompt = launches;
        return this;
    }

    /** With false, no prompt is shown once the app has crashed. */
    public AppRater setShowAfterCrash(boolean show) {
        showAfterCrash = show;
        return this;
    }

    /** Told of the button chosen, after the rater's own handling. */
    public AppRater setOnClickListener(DialogInterface.OnClickListener listener) {
        clickListener = listener;
        return this;
    }

    /**
     * Counts this launch and shows the prompt when it is due.
     */
    public void init() {
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        if (!showAfterCrash) {
            watchForCrash();
            if (prefs.getBoolean(APP_CRASHED, false)) {
                return;
            }
        }
        int launches = prefs.getInt(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putInt(LAUNCH_COUNT, launches).putLong(FIRST_LAUNCH, firstLaunch).apply();

        if (launches >= launchesUntilPrompt
                && System.currentTimeMillis() >= firstLaunch + daysUntilPrompt * 24 * 60 * 60 * 1000) {
            showDialog();
        }
    }

    private void watchForCrash() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashWatcher) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashWatcher(prefs, previous));
    }

    private void showDialog() {
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(d -> {
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null) {
                    button.setOnClickListener(v -> onButton(dialog, which));
                }
            }
        });
        dialog.show();
    }

    private void onButton(AlertDialog dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
            openStorePage();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
        } else {
            prefs.edit().remove(LAUNCH_COUNT).remove(FIRST_LAUNCH).apply();
        }
        if (clickListener != null) {
            clickListener.onClick(dialog, which);
        }
        dialog.dismiss();
    }

    private void openStorePage() {
        String pkg = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException ex) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    /** Records a crash, then hands it on. */
    static class CrashWatcher implements Thread.UncaughtExceptionHandler {
        private final SharedPreferences prefs;
        private final Thread.UncaughtExceptionHandler next;

        CrashWatcher(SharedPreferences prefs, Thread.UncaughtExceptionHandler next) {
            this.prefs = prefs;
            this.next = next;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            prefs.edit().putBoolean(APP_CRASHED, true).commit();
            if (next != null) {
                next.uncaughtException(thread, error);
            }
        }
    }
}
