package com.lanvavik.watchfaces.common.wearable;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Process-wide analytics wrapper. The tracker stays null until init succeeds, and until then
 * sendEvent does nothing.
 */
public class WatchFaceAnalytics {
    private static final String TAG = WatchFaceAnalytics.class.getSimpleName();

    private static final String UNKNOWN = "unknown";
    private static final String WATCHFACE = "watchface";

    private Context mContext;
    private Tracker mTracker;

    public static WatchFaceAnalytics getInstance() {

        return Holder.INSTANCE;
    }

    /**
     * Set up the GA tracker with the user id and a screen name derived from the watchface name.
     *
     * @param context    The context used to initialise GoogleAnalytics singleton
     * @param uid        extracted from local node
     * @param optionalName      Optional watchface name
     */
    public synchronized void init(Context context, String uid, String optionalName) {
        // Each call replaces the tracker, so repeated init calls (one per API connection) reset
        // the uid and screen name.
        mContext = context;

        // Lets try catch the google analytics sending.
        try {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
            // Hits are batched and dispatched every 600 seconds.
            analytics.setLocalDispatchPeriod(600);

            // Get the shared tracker from resources.
            mTracker = analytics.newTracker(R.xml.global_tracker);

            // Set the unique identifier for the tracker watch.
            mTracker.set("&uid", uid);

            // Work out the screen name
            String cleanOptionalName;

            // Null or empty names are reported as "unknown".
            if (TextUtils.isEmpty(optionalName)) {
                cleanOptionalName = UNKNOWN;
            } else {
                // Lowercasing comes first so "watchface" matches in any case. For example,
                // "Minimal WatchFace" becomes "minimalwatchface" and then "minimal".
                cleanOptionalName = optionalName.toLowerCase().replace(" ", "").replace(WATCHFACE, "");
            }

            // Set the tracker screen name
            mTracker.setScreenName(cleanOptionalName);

        } catch(Exception ex) {
            Log.d(TAG, "Error sending event to GA", ex);
        }
    }

    /**
     * Send the passed arguments to GA.
     *
     * @param category    The category name
     * @param actionType  The action type name
     * @param actionLabel The action label name
     * @param value       The event value
     */
    public synchronized void sendEvent(String category, String actionType, String actionLabel, long
            value) {

        // Events sent before a successful init are silently dropped.
        if(mTracker != null) {
            try {
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(category)
                                .setAction(actionType)
                                .setLabel(actionLabel)
                                .setValue(value)
                                .build()
                );
            } catch(Exception ex) {
                Log.d(TAG, "Error sending event to GA", ex);
            }
        }
    }

    /**
     * Holder idiom: INSTANCE is created lazily on the first getInstance, and class initialisation
     * makes that thread-safe.
     */
    private static class Holder {

        static final WatchFaceAnalytics INSTANCE = new WatchFaceAnalytics();
    }
}
