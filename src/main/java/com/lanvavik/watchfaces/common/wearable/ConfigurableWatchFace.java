/*
 * Base watch face that routes the wearable connection, data-layer and message callbacks into a
 * WatchFaceExtensionDispatcher, which holds a metrics extension and a config extension. onCreate
 * must run first: it builds the WearableAPIHelper and then the dispatcher, passing the helper to
 * both extensions. When the helper reports a connection, this instance registers itself for data
 * and message events, initialises the analytics singleton, and forwards the event to the
 * extensions. The public helpers at the end look up one extension by class and delegate to it.
 */
package com.lanvavik.watchfaces.common.wearable;

import android.content.SharedPreferences;
import android.support.annotation.CallSuper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.clockwise.wearable.ConnectedWatchFace;
import com.lanvavik.watchfaces.common.wearable.extensions.ConfigWatchFaceExtension;
import com.lanvavik.watchfaces.common.wearable.extensions.MetricsDataLayerWatchFaceExtension;
import com.lanvavik.watchfaces.common.wearable.extensions.WatchFaceExtensionDispatcher;

/**
 * The class acts as the helper's listener and as the ConfigChangeResponder handed to the config
 * extension, so config changes come back to the two overridable no-op methods below.
 */
public abstract class ConfigurableWatchFace extends ConnectedWatchFace implements WearableAPIHelper.WearableAPIHelperListener,
        ConfigChangeResponder {

    private static final String TAG = ConfigurableWatchFace.class.getSimpleName();

    /**
     * Null until onCreate runs, which is why the forwarding callbacks check it before use.
     */
    protected WatchFaceExtensionDispatcher mExtensionDispatcher;
    protected WearableAPIHelper mWearableAPIHelper;

    @Override
    @CallSuper
    public void onCreate() {
        super.onCreate();

        // Create helper for interfacing with enclosed wearable API (GoogleAPIClient)
        mWearableAPIHelper = new WearableAPIHelper(this, this);

        // Create watch face extension dispatcher and add extensions
        final String watchFaceName = getClass().getSimpleName();
        // The helper must already exist here because both extensions receive it in their
        // constructors.
        mExtensionDispatcher = new WatchFaceExtensionDispatcher();
        mExtensionDispatcher.addExtension(new MetricsDataLayerWatchFaceExtension(this,
                mWearableAPIHelper, watchFaceName, getWatchShape()));
        // The watch face is passed twice: once as the host and once as the ConfigChangeResponder
        // that receives config updates.
        mExtensionDispatcher.addExtension(new ConfigWatchFaceExtension(this, mWearableAPIHelper, this));
    }

    /**
     * @return the extension dispatcher used to hook into lifecycle and data updates.
     */
    public WatchFaceExtensionDispatcher getExtensions() {
        return mExtensionDispatcher;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Let the extensions clean up
        if (mExtensionDispatcher != null) {
            // Extensions are torn down before the helper they hold, so they release their work
            // while the helper has not yet been destroyed.
            mExtensionDispatcher.onDestroy();
        }

        // Cleanup wearable API client
        if (mWearableAPIHelper != null) {
            mWearableAPIHelper.onDestroy();
        }
    }

    @Override
    protected void onLayoutCompleted() {
        super.onLayoutCompleted();

        // A NullPointerException anywhere in the lookup or call, for example before onCreate has
        // set the dispatcher, is logged and the layout notification is dropped.
        try {
            mExtensionDispatcher.get(ConfigWatchFaceExtension.class).onLayoutCompleted();
        } catch (NullPointerException npe) {
            Log.w(TAG, String.format("Caught exception in onLayoutCompleted: %s", npe));
        }
    }

    @Override
    public void onWearableAPIConnected(GoogleApiClient apiClient) {
        // Registering this instance on the connected client is what makes onMessageReceived and
        // onDataChanged below receive events.
        Wearable.MessageApi.addListener(apiClient, this);
        Wearable.DataApi.addListener(apiClient, this);

        // Initialise the analytics singleton.
        WatchFaceAnalytics.getInstance().init(
                this,
                mWearableAPIHelper.getLocalNodeId(),
                this.getClass().getSimpleName());

        if(mExtensionDispatcher != null) {
            mExtensionDispatcher.onConnected(apiClient);
        }
    }

    @Override
    public void onWearableAPIConnectionSuspended(int cause) {
        if(mExtensionDispatcher != null) {
            mExtensionDispatcher.onConnectionSuspended(cause);
        }
    }

    @Override
    public void onWearableAPIConnectionFailed(ConnectionResult result) {
        if(mExtensionDispatcher != null) {
            mExtensionDispatcher.onConnectionFailed(result);
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer events) {
        if(mExtensionDispatcher != null) {
            mExtensionDispatcher.onDataChanged(events);
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if(mExtensionDispatcher != null) {
            mExtensionDispatcher.onMessageReceived(messageEvent);
        }
    }

    /**
     * @see ConfigChangeResponder#onWatchFaceConfigChanged(SharedPreferences, String)
     * Default implementation is a nop
     */
    @Override
    public void onWatchFaceConfigChanged(SharedPreferences prefs, String key) {

    }

    /**
     * @see ConfigChangeResponder#onWatchFaceConfigChanged(DataMap)
     * Default implementation is a nop
     */
    @Override
    public void onWatchFaceConfigChanged(DataMap configDataMap) {

    }

    public void pushConfigurationChange(DataMap configDataMap) {
        try {
            // On a NullPointerException the change is not pushed; only a warning is logged.
            mExtensionDispatcher.get(ConfigWatchFaceExtension.class)
                    .pushConfigurationChange(configDataMap);
        } catch (NullPointerException npe) {
            Log.w(TAG, String.format("Caught exception in pushConfigurationChange: %s", npe));
        }
    }

    public String getMetricSessionId() {
        String metricSessionId;

        // Falls back to the literal "UNKNOWN" when the lookup or call throws NullPointerException,
        // so callers always get a non-null string.
        try {
            metricSessionId = mExtensionDispatcher.get(MetricsDataLayerWatchFaceExtension.class)
                    .getMetricSessionId();
        } catch (NullPointerException npe) {
            Log.w(TAG, String.format("Caught exception in getMetricSessionId: %s", npe));
            metricSessionId = "UNKNOWN";
        }

        return metricSessionId;
    }

    protected void addMetricsLoadedEvent(DataMap configDataMap) {
        try {
            // As with the other delegating helpers, a NullPointerException means the event is
            // logged and skipped rather than recorded.
            mExtensionDispatcher.get(MetricsDataLayerWatchFaceExtension.class)
                    .addMetricsLoadedEvent(configDataMap);
        } catch (NullPointerException npe) {
            Log.w(TAG, String.format("Caught exception in addMetricsLoadedEvent: %s", npe));
        }
    }
}
