package com.lanvavik.clockwise.common;

import com.google.android.gms.wearable.DataMap;

import java.util.List;

/**
 * Handles wearable messages whose path is one of {@link #getSupportedPaths()}; the message bytes
 * arrive already parsed into a DataMap.
 */
public interface MessageReceivedHandler {

    void onMessageReceived(String path, DataMap map, WearableAPIHelper apiHelper);

    List<String> getSupportedPaths();
}
