package com.lanvavik.watchfaces.common.wearable;

import android.content.SharedPreferences;

import com.google.android.gms.wearable.DataMap;

/**
 * Receives watch face configuration changes, from shared preferences or from the config data
 * item.
 */
public interface ConfigChangeResponder {

    void onWatchFaceConfigChanged(SharedPreferences prefs, String key);

    void onWatchFaceConfigChanged(DataMap configDataMap);
}
