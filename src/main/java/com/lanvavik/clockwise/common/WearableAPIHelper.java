package com.lanvavik.clockwise.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Owns a {@link GoogleApiClient} for the Wearable API. It connects on construction, looks up the
 * local node id and then tells its listener. Reads and writes of data items go to paths on the
 * local node; every callback arrives on the main thread.
 */
public class WearableAPIHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Hears about the connection of the helper's client.
     */
    public interface WearableAPIHelperListener {
        /** Called once connected; {@link #getLocalNodeId()} is already known here. */
        void onWearableAPIConnected(GoogleApiClient apiClient);

        void onWearableAPIConnectionSuspended(int cause);

        void onWearableAPIConnectionFailed(ConnectionResult result);
    }

    /**
     * Receives the DataMap read by {@link #getLocalDataItem(String, FetchDataMapCallback)}.
     */
    public interface FetchDataMapCallback {
        /** @param dataMap the stored map, or an empty map when there is no item at the path. */
        void onDataMapFetched(DataMap dataMap);
    }

    private final GoogleApiClient mGoogleApiClient;
    private final WearableAPIHelperListener mListener;
    private String mLocalNodeId;
    private boolean mDestroyed;

    public WearableAPIHelper(Context context, WearableAPIHelperListener listener) {
        mListener = listener;
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * @return the id of this device's node, or null until the helper has connected.
     */
    public String getLocalNodeId() {
        return mLocalNodeId;
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Reads the data item at path on the local node. The callback gets an empty DataMap when
     * there is no such item, never null.
     */
    public void getLocalDataItem(String path, final FetchDataMapCallback callback) {
        Uri uri = new Uri.Builder().scheme("wear").authority(mLocalNodeId).path(path).build();
        Wearable.DataApi.getDataItem(mGoogleApiClient, uri).setResultCallback(
                new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult result) {
                        DataItem dataItem = result.getDataItem();
                        DataMap dataMap = (dataItem != null)
                                ? DataMapItem.fromDataItem(dataItem).getDataMap()
                                : new DataMap();
                        callback.onDataMapFetched(dataMap);
                    }
                });
    }

    /**
     * Writes map as the data item at path on the local node, replacing any item there. The write
     * lands even after {@link #onDestroy()}, so a final metric can still be sent.
     *
     * @param callback may be null
     */
    public void putDataMap(String path, DataMap map, ResultCallback<DataApi.DataItemResult> callback) {
        PutDataRequest request = PutDataRequest.create(path).setData(map.toByteArray());
        PendingResult<DataApi.DataItemResult> pendingResult =
                Wearable.DataApi.putDataItem(mGoogleApiClient, request);
        if (callback != null) {
            pendingResult.setResultCallback(callback);
        }
    }

    /**
     * Disconnects the client; its listeners stop receiving events and the listener of this helper
     * is not called any more.
     */
    public void onDestroy() {
        mDestroyed = true;
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Wearable.NodeApi.getLocalNode(mGoogleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetLocalNodeResult>() {
                    @Override
                    public void onResult(NodeApi.GetLocalNodeResult result) {
                        mLocalNodeId = result.getNode().getId();
                        if (!mDestroyed) {
                            mListener.onWearableAPIConnected(mGoogleApiClient);
                        }
                    }
                });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (!mDestroyed) {
            mListener.onWearableAPIConnectionSuspended(cause);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (!mDestroyed) {
            mListener.onWearableAPIConnectionFailed(result);
        }
    }
}
