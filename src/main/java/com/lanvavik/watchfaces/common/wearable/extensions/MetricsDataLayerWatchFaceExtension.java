/*
 * Reports when a watch face is loaded and unloaded by writing metric DataMaps to the wearable data
 * layer. Each instance creates a random session id and a load time. The loaded event is sent once
 * the stored config has been fetched after connection, and the unloaded event is sent from
 * onDestroy() with the elapsed milliseconds. Subclasses can override the two add methods to send
 * the events somewhere else.
 */
package com.lanvavik.watchfaces.common.wearable.extensions;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.R;

import java.util.UUID;

public class MetricsDataLayerWatchFaceExtension extends WatchFaceExtension {
    protected static final String WATCHFACE = "watchface";
    protected static final String UNKNOWN = "unknown";

    protected UUID mMetricSessionId;
    protected long mMetricLoadedTime;
    protected String mWatchFaceName;
    protected WatchShape mWatchShape;

    public MetricsDataLayerWatchFaceExtension(Context context, WearableAPIHelper wearableAPIHelper, String name, WatchShape watchShape) {
        super(context, wearableAPIHelper);

        // One id per instance, so the loaded and unloaded events of the same session can be
        // matched up.
        mMetricSessionId = UUID.randomUUID();
        // Replaced once the stored config is fetched; a session that ends before that counts
        // from here.
        mMetricLoadedTime = System.nanoTime();

        // Normalises the name for use in a path: lower case, spaces removed, then the word
        // "watchface" removed. For example, "My Watch Face" becomes "mywatchface" and then "my". A
        // null or empty name becomes "unknown".
        if (name == null || "".equals(name)) {
            this.mWatchFaceName = UNKNOWN;
        } else {
            this.mWatchFaceName = name.toLowerCase();
        }

        if (this.mWatchFaceName.contains(" ")) {
            this.mWatchFaceName = this.mWatchFaceName.replace(" ", "");
        }

        if (this.mWatchFaceName.contains(WATCHFACE)) {
            this.mWatchFaceName = this.mWatchFaceName.replace(WATCHFACE, "");
        }

        mWatchShape = watchShape;
    }

    @Override
    public void onDestroy() {
        addMetricsUnloadedEvent();
    }

    @Override
    public void onConnected(GoogleApiClient apiClient) {
        getWearableAPIHelper().getLocalDataItem(getContext().getString(R.string.data_path_config), new WearableAPIHelper.FetchDataMapCallback() {
            @Override
            public void onDataMapFetched(DataMap config) {
                // The load time restarts when the config arrives, so the unloaded duration is
                // measured from that moment.
                mMetricLoadedTime = System.nanoTime();
                addMetricsLoadedEvent(config);
            }
        });
    }

    public String getMetricSessionId() {
        return this.mMetricSessionId.toString();
    }

    protected String getMetricsActionDataLayerPath() {
        String metricsPath = getContext().getString(R.string.metrics_path_wearable);
        String actionPath = getContext().getString(R.string.metrics_path_actions);
        String timestamp = Long.toString(System.currentTimeMillis());

        // The action path resource is appended straight after the name with no slash between them.
        // The millisecond timestamp at the end gives each event its own path, so events in
        // different milliseconds do not overwrite one another.
        return String.format("%s/%s/%s%s/%s", metricsPath, getWearableAPIHelper().getLocalNodeId(), this.mWatchFaceName, actionPath, timestamp);
    }

    /**
     * Formats one label entry as "key=value;". Entries are joined end to end with no other
     * separator.
     */
    protected static String getMetricsKeyValuePair(String key, String value) {
        return String.format("%s=%s;", key, value);
    }

    public void addMetricsLoadedEvent(DataMap config) {
        // Nothing is sent when the helper is null. The label holds the session id, a wall-clock
        // timestamp, the shape in lower case, and the raw config text, which is empty when config
        // is null.
        if (getWearableAPIHelper() != null) {
            String path = getMetricsActionDataLayerPath();
            String actionLoaded = getContext().getString(R.string.metrics_action_type_loaded);

            DataMap metricsConfig = new DataMap();
            metricsConfig.putString(getContext().getString(R.string.metrics_key_type), actionLoaded);

            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append(getMetricsKeyValuePair(getContext().getString(R.string.metrics_label_key_session_id), this.mMetricSessionId.toString()));
            stringBuilder.append(getMetricsKeyValuePair(getContext().getString(R.string.metrics_label_key_timestamp), Long.toString(System.currentTimeMillis())));
            stringBuilder.append(getMetricsKeyValuePair(getContext().getString(R.string.metrics_label_key_shape), this.mWatchShape.name().toLowerCase()));
            stringBuilder.append(getMetricsKeyValuePair(getContext().getString(R.string.metrics_label_key_raw_config), (config != null) ? config.toString() : ""));

            metricsConfig.putString(getContext().getString(R.string.metrics_key_label), stringBuilder.toString());

            getWearableAPIHelper().putDataMap(path, metricsConfig, null);
        }
    }

    public void addMetricsUnloadedEvent() {
        if (getWearableAPIHelper() != null) {
            String path = getMetricsActionDataLayerPath();
            String metricsKey = getContext().getString(R.string.metrics_key_value);
            String actionUnloaded = getContext().getString(R.string.metrics_action_type_unloaded);

            DataMap metricsConfig = new DataMap();
            metricsConfig.putString(getContext().getString(R.string.metrics_key_type), actionUnloaded);

            String keyValueSessionId = getMetricsKeyValuePair(getContext().getString(R.string.metrics_label_key_session_id), this.mMetricSessionId.toString());
            String keyValueTimestamp = getMetricsKeyValuePair(getContext().getString(R.string.metrics_label_key_timestamp), Long.toString(System.currentTimeMillis()));
            metricsConfig.putString(getContext().getString(R.string.metrics_key_label), keyValueSessionId + keyValueTimestamp);
            // Converts nanoseconds to milliseconds. For example, 90,000,000,000 ns divides by
            // 1,000,000 to give 90,000 ms.
            metricsConfig.putLong(metricsKey, (System.nanoTime() - mMetricLoadedTime) / 1000000);

            getWearableAPIHelper().putDataMap(path, metricsConfig, null);
        }
    }
}
