/*
 * Copies config changes that arrive on the companion config path into the app's default
 * SharedPreferences. Each data event is read as a DataMapItem, and the nested map stored under the
 * prefs key is written key by key through SharedPreferencesUtil. Events that lack that nested map
 * leave the preferences unchanged.
 */
package com.lanvavik.watchfaces.common.wearable.config.legacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.lanvavik.clockwise.common.DataChangedHandler;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.util.SharedPreferencesUtil;
import com.lanvavik.watchfaces.common.wearable.R;

import java.util.Arrays;
import java.util.List;

public class CompanionConfigChangedHandler implements DataChangedHandler {

    private Context mContext;

    public CompanionConfigChangedHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onDataChanged(String path, DataEvent event, WearableAPIHelper wearableAPIHelper) {
        DataItem dataItem = event.getDataItem();
        DataMapItem dataMapItem = DataMapItem.fromDataItem(dataItem);
        DataMap config = dataMapItem.getDataMap();
        if (config != null) {
            // getDataMap returns null when the prefs key is absent. Other keys in the item, such
            // as a timestamp, are not read here.
            DataMap prefsDataMap = config.getDataMap(mContext.getString(R.string.data_key_config_prefs));
            if (prefsDataMap != null) {
                updateSharedPreferences(prefsDataMap);
            }
        }
    }

    @Override
    public List<String> getSupportedPaths() {
        return Arrays.asList(mContext.getString(R.string.data_path_config_companion));
    }


    /**
     * All keys go through a single editor and are committed by one asynchronous apply. Preferences
     * whose keys are not in the map are kept.
     */
    private void updateSharedPreferences(DataMap prefsDataMap) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        for (String key : prefsDataMap.keySet()) {
            SharedPreferencesUtil.putObject(editor, key, prefsDataMap.get(key));
        }
        editor.apply();
    }

}
