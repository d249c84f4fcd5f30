// Stand-in for Google Play services' com.google.android.gms.analytics.GoogleAnalytics: one
// instance per process that hands out Trackers which keep what they are sent (nothing is sent).
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private final List<Tracker> mTrackers = new ArrayList<>();
    private int mLocalDispatchPeriod;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        mLocalDispatchPeriod = dispatchPeriodInSeconds;
    }

    /** A new tracker on every call; the configuration resource is not read. */
    public synchronized Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker();
        mTrackers.add(tracker);
        return tracker;
    }

    /** Test side: the trackers made so far, oldest first. */
    public synchronized List<Tracker> getTrackers() {
        return new ArrayList<>(mTrackers);
    }
}
