package com.lanvavik.clockwise.wearable;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;

/**
 * A watch face that listens to the wearable data layer: data item changes and messages. The
 * subclass that owns the API client registers it as both listeners once connected.
 */
public abstract class ConnectedWatchFace extends WatchFace implements DataApi.DataListener,
        MessageApi.MessageListener {

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
