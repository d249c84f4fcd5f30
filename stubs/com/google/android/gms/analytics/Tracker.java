// Stand-in for Google Play services' com.google.android.gms.analytics.Tracker: keeps its fields
// and every hit sent, for a test to read back.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> mFields = new HashMap<>();
    private final List<Map<String, String>> mSentHits = new ArrayList<>();

    Tracker() {
    }

    public synchronized void set(String key, String value) {
        mFields.put(key, value);
    }

    /** @return the field set under key ("&cd" holds the screen name), or null. */
    public synchronized String get(String key) {
        return mFields.get(key);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public synchronized void send(Map<String, String> params) {
        mSentHits.add(new HashMap<>(params));
    }

    /** @return the hits sent so far, oldest first, each as it was built. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(mSentHits);
    }
}
