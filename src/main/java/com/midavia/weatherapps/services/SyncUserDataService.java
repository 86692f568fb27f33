package com.midavia.weatherapps.services;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.midavia.weatherapps.DDBUser;
import com.midavia.weatherapps.db.firebase.FIRBUser;
import app.core.CrashReporter;

/**
 * Queued after a session's user records are saved: sends the last stored records again, so a save
 * cut short with the app gets through.
 */
public class SyncUserDataService extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            DDBUser ddbUser = DDBUser.load(this);
            if (ddbUser != null) {
                ddbUser.save(this);
            }
            FIRBUser firUser = FIRBUser.load(this);
            if (firUser != null) {
                firUser.save(this);
            }
        } catch (Exception ex) {
            CrashReporter.recordException(ex);
        }
    }
}
