/*
 * Process-wide singleton that logs debug timing lines measured from the last start() call. It uses
 * the monotonic elapsed-realtime clock, so wall-clock changes don't skew the results.
 */
package com.lanvavik.watchfaces.common.wearable.facemaker.config;

import android.os.SystemClock;
import android.util.Log;

public class ElapsedMetrics {
    private static ElapsedMetrics ourInstance = new ElapsedMetrics();

    private static final String TAG = ElapsedMetrics.class.getSimpleName();
    private long mStartTime = 0;

    public static ElapsedMetrics getInstance() {
        return ourInstance;
    }

    private ElapsedMetrics() {
    }

    public void start() {
        mStartTime = getCurrentTime();
    }

    public void log(String method) {
        log("ConfigActivity", method);
    }

    public void log(String sender, String method) {
        // Milliseconds become seconds, so 1500 ms logs as 1.500. Before any start() call the base
        // is 0, so the figure is the time since boot.
        double elapsed = (getCurrentTime() - mStartTime) / 1000.0;
        Log.d(TAG, String.format("%.3f: %s :: %s [%s]", elapsed, sender, method, Thread.currentThread().getName()));
    }

    private long getCurrentTime() {
        return SystemClock.elapsedRealtime();
    }
}
