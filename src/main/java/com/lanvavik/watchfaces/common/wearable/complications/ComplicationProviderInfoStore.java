/*
 * A process-wide cache of provider info keyed by complication id, created lazily through a holder
 * class and shared by every ComplicationBehavior. Reads and writes lock the map itself, because
 * provider callbacks arrive from worker threads. The owner string ties the cached entries to one
 * watch face.
 */
package com.lanvavik.watchfaces.common.wearable.complications;

import android.support.wearable.complications.ComplicationProviderInfo;

import java.util.HashMap;

public class ComplicationProviderInfoStore {
    private final HashMap<Integer, ComplicationProviderInfo> mComplicationProviderInfo = new HashMap<>();
    private String mOwner = null;

    private static class Holder {
        static final ComplicationProviderInfoStore sInstance = new ComplicationProviderInfoStore();
    }

    public static ComplicationProviderInfoStore getInstance() {
        return Holder.sInstance;
    }

    public boolean isOwner(String owner) {
        return mOwner != null && mOwner.equals(owner);
    }

    public void setOwner(String owner) {
        this.mOwner = owner;
    }

    public ComplicationProviderInfo get(int complicationId) {
        synchronized (mComplicationProviderInfo) {
            return mComplicationProviderInfo.get(complicationId);
        }
    }

    public void store(int complicationId, ComplicationProviderInfo providerInfo) {
        synchronized (mComplicationProviderInfo) {
            mComplicationProviderInfo.put(complicationId, providerInfo);
        }
    }

    public int getSize() {
        synchronized (mComplicationProviderInfo) {
            return mComplicationProviderInfo.size();
        }
    }

    /**
     * The owner check and reassignment happen under the map lock, so switching owner and clearing
     * the map are done together; the same owner leaves the entries untouched.
     */
    public void clearProviderInfosForOwner(String owner) {
        synchronized (mComplicationProviderInfo) {
            if (!isOwner(owner)) {
                setOwner(owner);
                mComplicationProviderInfo.clear();
            }
        }
    }
}
