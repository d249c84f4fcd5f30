/*
 * Base type for watch face add-ons. Each one holds a Context and a WearableAPIHelper and receives
 * forwarded data layer and connection callbacks. Only onDestroy() must be implemented, since every
 * other hook defaults to doing nothing.
 */
package com.lanvavik.watchfaces.common.wearable.extensions;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.lanvavik.clockwise.common.WearableAPIHelper;

public abstract class WatchFaceExtension {
    private Context mContext = null;
    private WearableAPIHelper mWearableAPIHelper;

    /**
     * Either argument may be null. The dispatcher passes null for both.
     */
    public WatchFaceExtension(Context context, WearableAPIHelper wearableAPIHelper) {
        mContext = context;
        mWearableAPIHelper = wearableAPIHelper;
    }

    //region Getters

    public Context getContext() {
        return mContext;
    }

    public WearableAPIHelper getWearableAPIHelper() {
        return mWearableAPIHelper;
    }

    //endregion

    protected abstract void onDestroy();

    //region Data Layer API Events

    protected void onDataChanged(DataEventBuffer dataEventBuffer) {}

    /**
     * Empty default hooks, so a subclass overrides only the events it handles.
     */
    protected void onMessageReceived(MessageEvent messageEvent) {}

    //endregion Data Layer API Events

    //region Google Play Services API Events

    protected void onConnected(GoogleApiClient apiClient) {}

    protected void onConnectionSuspended(int cause) {}

    protected void onConnectionFailed(ConnectionResult result) {}

    //endregion Google Play Services API Events
}
