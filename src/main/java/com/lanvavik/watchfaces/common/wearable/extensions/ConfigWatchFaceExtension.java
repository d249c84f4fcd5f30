/*
 * Keeps the watch face's configuration in step with three sources: changes to the default
 * SharedPreferences, the stored config data item, and companion messages and data events. Config
 * changes that arrive before the first layout are held in a single pending slot.
 * onLayoutCompleted() replays them, and after that changes go straight to the
 * ConfigChangeResponder. Companion preference data events are written into SharedPreferences,
 * which then reach the responder through the registered listener. Companion messages and
 * pushConfigurationChange() both hand a DataMap to the CompanionConfigMessageReceivedHandler along
 * with the wearable helper.
 */
package com.lanvavik.watchfaces.common.wearable.extensions;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.util.SharedPreferencesUtil;
import com.lanvavik.watchfaces.common.wearable.ConfigChangeResponder;
import com.lanvavik.watchfaces.common.wearable.R;
import com.lanvavik.watchfaces.common.wearable.config.CompanionConfigMessageReceivedHandler;

import java.util.Iterator;

public class ConfigWatchFaceExtension extends WatchFaceExtension {
    /**
     * Kept in a field so that onDestroy() can unregister the same instance it registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener;

    private CompanionConfigMessageReceivedHandler mConfigMessageReceivedHandler;

    private ConfigChangeResponder mConfigChangeResponder;

    /**
     * Holds at most one pending DataMap and one pending preference change, so a later change
     * before layout overwrites an earlier one of the same kind.
     */
    private PendingConfigEventData mPendingConfigEventData = new PendingConfigEventData();

    /**
     * False until onLayoutCompleted() runs, and it is never reset. It decides whether a change is
     * delivered now or stored as pending.
     */
    private boolean mDidLayout = false;

    public ConfigWatchFaceExtension(Context context, WearableAPIHelper wearableAPIHelper, ConfigChangeResponder configChangeResponder) {
        super(context, wearableAPIHelper);

        mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // The responder field is read when this runs, not when the listener is created, so
                // it is already set by the time any change is reported.
                if (mDidLayout) {
                    mConfigChangeResponder.onWatchFaceConfigChanged(sharedPreferences, key);
                } else {
                    mPendingConfigEventData.mPendingSharedPreferencesKey = key;
                    mPendingConfigEventData.mPendingSharedPreferences = sharedPreferences;
                }
            }
        };

        mConfigChangeResponder = configChangeResponder;

        // Registration comes after mConfigChangeResponder is assigned, so a callback can never see
        // a null responder.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);

        mConfigMessageReceivedHandler = new CompanionConfigMessageReceivedHandler(context);
    }

    @Override
    public void onDestroy() {
        // Drops the listener so that later preference changes no longer reach this object.
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
    }

    @Override
    public void onConnected(GoogleApiClient apiClient) {
        // Once connected, reads the locally stored config item at the config path and treats it
        // like any other incoming config change.
        getWearableAPIHelper().getLocalDataItem(getContext().getString(R.string.data_path_config), new WearableAPIHelper.FetchDataMapCallback() {
            @Override
            public void onDataMapFetched(DataMap config) {
                if (mDidLayout) {
                    mConfigChangeResponder.onWatchFaceConfigChanged(config);
                } else {
                    mPendingConfigEventData.mPendingDataMap = config;
                }
            }
        });
    }

    /**
     * Marks the layout as done. Any config change received before this call is applied
     * by calling the onWatchFaceConfigChanged() method, prior to returning.
     */
    public void onLayoutCompleted() {
        // Set before the replay, so any change reported while the pending items are being
        // delivered goes straight to the responder.
        mDidLayout = true;

        // When both a DataMap and a preference change are pending, both are delivered, the
        // DataMap first.
        if (mPendingConfigEventData.mPendingDataMap != null) {
            this.mConfigChangeResponder.onWatchFaceConfigChanged(mPendingConfigEventData.mPendingDataMap);
            mPendingConfigEventData.mPendingDataMap = null;
        }
        if (mPendingConfigEventData.mPendingSharedPreferences != null && mPendingConfigEventData.mPendingSharedPreferencesKey != null) {
            this.mConfigChangeResponder.onWatchFaceConfigChanged(mPendingConfigEventData.mPendingSharedPreferences, mPendingConfigEventData.mPendingSharedPreferencesKey);

            mPendingConfigEventData.mPendingSharedPreferencesKey = null;
            mPendingConfigEventData.mPendingSharedPreferences = null;
        }
    }

    /**
     * Sends a locally built config through the same handler as a companion message, using the
     * config path as the message path.
     */
    public void pushConfigurationChange(DataMap config) {
        String messagePath = getContext().getString(R.string.data_path_config);

        mConfigMessageReceivedHandler.onMessageReceived(messagePath, config, getWearableAPIHelper());
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String messagePath = messageEvent.getPath();
        // Messages on paths the handler does not list are ignored. Supported ones carry a DataMap
        // encoded as a byte array.
        if (mConfigMessageReceivedHandler.getSupportedPaths().contains(messagePath)) {
            byte[] messageData = messageEvent.getData();
            DataMap newConfigDataMap = DataMap.fromByteArray(messageData);

            mConfigMessageReceivedHandler.onMessageReceived(messagePath, newConfigDataMap, getWearableAPIHelper());
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        String companionConfigPath = getContext().getString(R.string.data_path_config_companion);
        String configPath = getContext().getString(R.string.data_path_config);
        Iterator<DataEvent> dataEventIterator = dataEventBuffer.iterator();
        while (dataEventIterator.hasNext()) {
            DataEvent event = dataEventIterator.next();
            String path = event.getDataItem().getUri().getPath();
            // The companion path carries preferences to store rather than a config to apply. Each
            // stored key then fires the preference listener, which forwards the change or stores
            // it as pending.
            if (path.equals(companionConfigPath)) {
                DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                DataMap dataMap = dataMapItem.getDataMap();
                if (dataMap == null) {
                    continue;
                }

                DataMap configPrefs = dataMap.getDataMap(getContext().getString(R.string.data_key_config_prefs));
                if (configPrefs == null) {
                    continue;
                }

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = preferences.edit();

                // Each key is written separately, so one value that cannot be stored does not stop
                // the other keys from being saved.
                for (String key : configPrefs.keySet()) {
                    try {
                        SharedPreferencesUtil.putObject(editor, key, configPrefs.get(key));
                    } catch (IllegalArgumentException e) {
                        // values that cannot be stored are skipped
                    }
                }

                editor.apply();
                // Later events in this buffer, config ones included, are still visited.
                continue;
            } else if (path.equals(configPath)) {
                DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                DataMap dataMap = dataMapItem.getDataMap();

                // A config item with no DataMap is ignored. Otherwise it is delivered now, or
                // stored as pending until layout, where it replaces any earlier pending DataMap.
                if (dataMap != null) {
                    if (mDidLayout) {
                        this.mConfigChangeResponder.onWatchFaceConfigChanged(dataMap);
                    } else {
                        mPendingConfigEventData.mPendingDataMap = dataMap;
                    }
                }
            }
        }
    }

    /**
     * Non-static inner class used only as storage for the pending slots. onLayoutCompleted()
     * clears each slot once it has been delivered.
     */
    private class PendingConfigEventData {
        public DataMap mPendingDataMap = null;
        public SharedPreferences mPendingSharedPreferences = null;
        public String mPendingSharedPreferencesKey = null;
    }
}
