package com.lanvavik.clockwise.common;

import com.google.android.gms.wearable.DataEvent;

import java.util.List;

/**
 * Handles data layer events for items whose path is one of {@link #getSupportedPaths()}.
 */
public interface DataChangedHandler {

    void onDataChanged(String path, DataEvent event, WearableAPIHelper apiHelper);

    List<String> getSupportedPaths();
}
