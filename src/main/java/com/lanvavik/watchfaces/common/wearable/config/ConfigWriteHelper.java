package com.lanvavik.watchfaces.common.wearable.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.util.DataMapUtil;
import com.lanvavik.watchfaces.common.util.SharedPreferencesUtil;
import com.lanvavik.watchfaces.common.wearable.R;

public class ConfigWriteHelper {

    /**
     * Given a DataMap (the delta) and a WearableAPIHelper, merges the delta into the current config data item.
     * This is a variation of the message received handler.
     */
    public static void pushConfig(Context context, final DataMap delta, final WearableAPIHelper wearableAPIHelper) {
        final String path = context.getString(R.string.data_path_config);
        wearableAPIHelper.getLocalDataItem(path, new WearableAPIHelper.FetchDataMapCallback() {
            @Override
            public void onDataMapFetched(DataMap currentConfig) {
                // Same merge order as the message handler: current config first, then the delta,
                // so delta values overwrite shared keys and untouched keys are kept.
                DataMap overwrittenConfig = new DataMap();
                overwrittenConfig.putAll(currentConfig);
                overwrittenConfig.putAll(delta);
                wearableAPIHelper.putDataMap(path, overwrittenConfig, null);
            }
        });
    }

    /**
     * write the key/value pair to shared preferences, then publish it as a data item together with a timestamp
     */
    public static void pushLegacyConfig(Context context, WearableAPIHelper wearableAPIHelper, String key, Object value) {
        // Write locally (to shared preferences)
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The preference is written locally before it is published, and apply() commits
        // asynchronously.
        SharedPreferencesUtil.putObject(editor, key, value);
        editor.apply();
        DataMap prefs = new DataMap();
        // The published prefs map holds only this one key/value pair, not the full preference set.
        DataMapUtil.putObject(prefs, key, value);

        // Publish the change as a data item
        DataMap dataMap = new DataMap();
        dataMap.putDataMap(context.getString(R.string.data_key_config_prefs), prefs);
        // The timestamp makes each published item differ, so writing the same value again still
        // counts as a change.
        dataMap.putLong(context.getString(R.string.data_key_config_timestamp), System.currentTimeMillis());
        wearableAPIHelper.putDataMap(context.getString(R.string.data_path_config_wearable), dataMap, null);
    }
}
