package com.midavia.weatherapps.ui.home;

import android.content.Context;

import androidx.annotation.NonNull;

import app.core.AppPrefs;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Marks the remote config as set once a fetch has been activated, so later starts skip the
 * fetch; a failed fetch is tried again at the next start.
 */
class RemoteConfigListener implements OnCompleteListener<Boolean> {
    private final Context context;

    RemoteConfigListener(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onComplete(@NonNull Task<Boolean> task) {
        if (task.isSuccessful()) {
            AppPrefs.putBoolean(context, "is_remote_config_set", true);
        }
    }
}
