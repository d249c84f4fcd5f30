/*
 * Keeps the session id, name handling and load timing of the data-layer version, but sends the
 * loaded and unloaded events through the WatchFaceAnalytics singleton. Loading is still triggered
 * by the inherited onConnected(), which fetches the config through the wearable helper.
 */
package com.lanvavik.watchfaces.common.wearable.extensions;

import android.content.Context;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.R;
import com.lanvavik.watchfaces.common.wearable.WatchFaceAnalytics;

/**
 * Sends the loaded and unloaded metrics straight through WatchFaceAnalytics instead of the data layer.
 */
public class MetricsDirectWatchFaceExtension extends MetricsDataLayerWatchFaceExtension {
    public MetricsDirectWatchFaceExtension(Context context, WearableAPIHelper wearableAPIHelper, String name, WatchShape watchShape) {
        super(context, wearableAPIHelper, name, watchShape);
    }

    /**
     * Builds the same four-part label as the data-layer version but does not check the helper for
     * null. It sends the event with a value of 0.
     */
    @Override
    public void addMetricsLoadedEvent(DataMap config) {
        String category = getContext().getString(R.string.metrics_category_wearable);
        String actionType = getContext().getString(R.string.metrics_action_type_loaded);

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(getMetricsKeyValuePair(getContext().getString(R.string.metrics_label_key_session_id), this.mMetricSessionId.toString()));
        stringBuilder.append(getMetricsKeyValuePair(getContext().getString(R.string.metrics_label_key_timestamp), Long.toString(System.currentTimeMillis())));
        stringBuilder.append(getMetricsKeyValuePair(getContext().getString(R.string.metrics_label_key_shape), this.mWatchShape.name().toLowerCase()));
        stringBuilder.append(getMetricsKeyValuePair(getContext().getString(R.string.metrics_label_key_raw_config), (config != null) ? config.toString() : ""));

        // The label is sent as a single string, with its entries joined as "key=value;" pairs.
        WatchFaceAnalytics.getInstance().sendEvent(category, actionType, stringBuilder.toString(), 0);
    }

    @Override
    public void addMetricsUnloadedEvent() {
        String category = getContext().getString(R.string.metrics_category_wearable);
        String actionType = getContext().getString(R.string.metrics_action_type_unloaded);

        String keyValueSessionId = getMetricsKeyValuePair(getContext().getString(R.string.metrics_label_key_session_id), this.mMetricSessionId.toString());
        String keyValueTimestamp = getMetricsKeyValuePair(getContext().getString(R.string.metrics_label_key_timestamp), Long.toString(System.currentTimeMillis()));

        // Milliseconds since the config was loaded, or since construction if the config never
        // arrived. This is sent as the event value.
        long timeSpentOnWatch = (System.nanoTime() - mMetricLoadedTime)/1000000;

        WatchFaceAnalytics.getInstance().sendEvent(category, actionType, keyValueSessionId + keyValueTimestamp, timeSpentOnWatch);
    }
}
