// Stands in for Firebase Performance Monitoring's Trace (com.google.firebase:firebase-perf): the
// time from start to stop is written to logcat.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {

    private final String name;
    private long startedAt = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startedAt >= 0) {
            Log.d("FirebasePerf", name + ": " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
            startedAt = -1;
        }
    }
}
