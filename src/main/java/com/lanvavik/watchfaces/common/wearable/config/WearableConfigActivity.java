/*
 * Base activity for a watch face configuration screen. onCreate reads the watch's peer id and the
 * watch face component from the launching intent and creates a WearableAPIHelper with this
 * activity as its listener. Once the helper reports a connection, the stored config data item is
 * fetched and passed to the subclass through the abstract onConfigurationChanged. Subclasses send
 * edits with pushConfigurationChange, which merges the edit over the stored config and writes it
 * back.
 */
package com.lanvavik.watchfaces.common.wearable.config;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.R;

public abstract class WearableConfigActivity extends Activity implements
        WearableAPIHelper.WearableAPIHelperListener {

    private static final String TAG = WearableConfigActivity.class.getSimpleName();

    private String mPeerId;
    private ComponentName mComponentName;

    private WearableAPIHelper mWearableAPIHelper;
    private CompanionConfigMessageReceivedHandler mConfigMessageReceivedHandler;

    public WearableAPIHelper getWearableAPIHelper() {
        return mWearableAPIHelper;
    }

    /**
     * Process the Intent that started this activity and set up the wearable API helper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent will have the peer id for the watch and the component name of the watch face.
        // The component name is an identifier for the watch face, just like the application ID
        // would be.
        final Intent intent = getIntent();

        // getStringExtra and getParcelableExtra return null when the launcher did not supply these
        // extras, so both fields may be null.
        mPeerId = intent.getStringExtra("android.support.wearable.watchface.extra.PEER_ID");
        mComponentName = intent.getParcelableExtra("android.support.wearable.watchface.extra.WATCH_FACE_COMPONENT");
        mWearableAPIHelper = new WearableAPIHelper(this, this);
        mConfigMessageReceivedHandler = new CompanionConfigMessageReceivedHandler(this);
    }

    @Override
    protected void onDestroy() {
        // The helper is only assigned in onCreate, so this check skips cleanup if that assignment
        // never happened.
        if (mWearableAPIHelper != null) {
            mWearableAPIHelper.onDestroy();
        }

        super.onDestroy();
    }

    /**
     * The fetched map is handed to the subclass. Since this runs on every connection, the screen
     * is refilled with the current stored config after each reconnect.
     */
    private void refreshConfig() {
        mWearableAPIHelper.getLocalDataItem(getString(R.string.data_path_config), new WearableAPIHelper.FetchDataMapCallback() {
            @Override
            public void onDataMapFetched(DataMap dataMap) {
                onConfigurationChanged(dataMap);
            }
        });
    }

    public void pushConfigurationChange(DataMap configDataMap) {
        String path = getString(R.string.data_path_config);
        pushConfigurationChange(configDataMap, path);
    }

    /**
     * Reuses the companion handler's merge: stored {a:1, b:2} with configDataMap {b:3} is written
     * back as {a:1, b:3}. The write happens later in a callback, and this method does not call
     * onConfigurationChanged itself.
     */
    public void pushConfigurationChange(DataMap configDataMap, String path) {
        mConfigMessageReceivedHandler.onMessageReceived(path, configDataMap, mWearableAPIHelper);
    }

    public abstract void onConfigurationChanged(DataMap configurationKeys);

    @Override
    public void onWearableAPIConnected(GoogleApiClient googleApiClient) {
        refreshConfig();
    }

    /**
     * Suspension and failure are ignored, so the config is only refreshed when a connection
     * succeeds.
     */
    @Override
    public void onWearableAPIConnectionSuspended(int cause) {

    }

    @Override
    public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {

    }
}
