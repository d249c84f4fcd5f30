package com.lanvavik.watchfaces.timer.usage;

import android.content.Context;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.R;

/**
 * Utility class that handles sending timer metrics usage information to the companion over the
 * Google Play Service's Wearable Data Layer API.
 */
public class TimerUsageMetricsUtil {

    private static TimerUsageMetricsUtil sInstance;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards, so a
     * session id and watch face name set once apply to every later event.
     */
    public static TimerUsageMetricsUtil getInstance() {

        if (sInstance == null) {
            sInstance = new TimerUsageMetricsUtil();
        }

        return sInstance;
    }

    private String mSessionId;
    private String mWatchFaceName;

    /**
     * Both start empty rather than null, so events sent before the setters run get an empty value
     * in the label and path instead of the text "null".
     */
    private TimerUsageMetricsUtil() {
        mSessionId = "";
        mWatchFaceName = "";
    }

    /**
     * Sets the session identifier to be referenced by metrics calls.
     *
     * @param sessionId The session identifier
     */
    public void setSessionId(String sessionId) {
        // The value is copied as is into every later event label as the session id pair.
        mSessionId = sessionId;
    }

    public void setWatchFaceName(String watchFaceName) {
        // Inserted into every path directly before the actions segment with no slash between them,
        // so any separator must come from the name or the resource.
        mWatchFaceName = watchFaceName;
    }

    /**
     * Adds a wearable config changed event to the Data Layer API queue that will be handled
     * on the companion side.
     *
     * @param context The context
     * @param apiHelper The WearableApiHelper wrapper object containing the connected Google Play
     * Services Data Layer API instance
     * @param configDataMap The DataMap containing the key/value pairs for config information
     */
    public void addMetricsConfigChangedWearableEvent(Context context,
                                                     WearableAPIHelper apiHelper,
                                                     DataMap configDataMap) {

        // A watch-side event, so the path carries this device's own node id.
        String path = getMetricsActionDataLayerPath(context, apiHelper.getLocalNodeId(), false);

        addMetricsConfigChangedEvent(path, context, apiHelper, configDataMap);
    }

    /**
     * Adds a companion config changed event to the Data Layer API queue that will be handled
     * on the companion side.
     *
     * @param context The context
     * @param apiHelper The WearableApiHelper wrapper object containing the connected Google Play
     *                  Services Data Layer API instance
     * @param configDataMap The DataMap containing the key/value pairs for config information
     */
    public void addMetricsConfigChangedCompanionEvent(Context context,
                                                      WearableAPIHelper apiHelper,
                                                      String watchNodeId,
                                                      DataMap configDataMap) {

        // On the companion the local node is not the watch, so the caller passes the watch's node
        // id to keep the path pointing at that watch.
        String path = getMetricsActionDataLayerPath(context, watchNodeId, true);

        addMetricsConfigChangedEvent(path, context, apiHelper, configDataMap);
    }

    /**
     * Adds a config changed event to the Data Layer API queue that will be handled on the companion
     * side.
     *
     * @param path The destination path
     * @param context The context
     * @param apiHelper The WearableApiHelper wrapper object containing the connected Google Play
     *                  Services Data Layer API instance
     * @param configDataMap The DataMap containing the key/value pairs for config information
     */
    private void addMetricsConfigChangedEvent(String path,
                                              Context context,
                                              WearableAPIHelper apiHelper,
                                              DataMap configDataMap) {

        DataMap dataMap = new DataMap();
        // Every event stores two strings: a type and one label that packs all fields as key=value
        // pairs.
        dataMap.putString(context.getString(R.string.metrics_key_type),
                context.getString(R.string.metrics_action_type_config_changed));

        StringBuilder labelBuilder = new StringBuilder();

        labelBuilder.append(getMetricsKeyValuePair(
                context.getString(R.string.metrics_label_key_session_id), mSessionId));

        // The label and the path each read the clock separately, so their timestamps can differ by
        // a few milliseconds.
        labelBuilder.append(getMetricsKeyValuePair(
                context.getString(R.string.metrics_label_key_timestamp),
                Long.toString(System.currentTimeMillis())));

        // A null config is still sent, with an empty raw config value.
        labelBuilder.append(getMetricsKeyValuePair(
                context.getString(R.string.metrics_label_key_raw_config),
                configDataMap != null ? configDataMap.toString() : ""));

        dataMap.putString(context.getString(R.string.metrics_key_label), labelBuilder.toString());

        // send data map to the companion listener
        apiHelper.putDataMap(path, dataMap, null);
    }

    /**
     * Adds a timer committed metric event to the Data Layer API queue that will be handled on the
     * companion side.
     *
     * @param context The context
     * @param apiHelper The WearableApiHelper wrapper object containing the connected Google Play
     *                  Services Data Layer API instance
     * @param timerDurationMinutes The timer duration selected in minutes
     * @param numberOfTimeSettingTapsBeforeCommit The number of taps performed before committing the
     *                                            timer
     */
    public void addMetricsTimerCommittedEvent(Context context,
                                              WearableAPIHelper apiHelper,
                                              int timerDurationMinutes,
                                              int numberOfTimeSettingTapsBeforeCommit) {

        // Every event type builds its path the same way; only the type string and label pairs
        // differ.
        String path = getMetricsActionDataLayerPath(context, apiHelper.getLocalNodeId(), false);

        DataMap dataMap = new DataMap();
        dataMap.putString(context.getString(R.string.metrics_key_type),
                context.getString(R.string.metrics_action_type_timer_set));

        String sessionId = getMetricsKeyValuePair(
                context.getString(R.string.metrics_label_key_session_id), mSessionId);

        String timestamp = getMetricsKeyValuePair(context.getString(R.string.metrics_label_key_timestamp),
                Long.toString(System.currentTimeMillis()));

        String timerDuration = getMetricsKeyValuePair(
                context.getString(R.string.metrics_label_key_timer_minutes),
                String.format("%d", timerDurationMinutes));

        String numberSettingTaps = getMetricsKeyValuePair(
                context.getString(R.string.metrics_label_key_timer_number_of_taps),
                String.format("%d", numberOfTimeSettingTapsBeforeCommit));

        // Pairs are joined in a fixed order: session id, timestamp, minutes, taps.
        dataMap.putString(context.getString(R.string.metrics_key_label),
                sessionId + timestamp + timerDuration + numberSettingTaps);

        apiHelper.putDataMap(path, dataMap, null);
    }

    /**
     * Adds a timer session metric event to the Data Layer API queue that will be handled on the
     * companion side.
     *
     * @param context The context
     * @param apiHelper The WearableApiHelper wrapper object containing the connected Google Play
     *                  Services Data Layer API instance
     * @param numberOfTimersCommitted Number of timers committed in this session
     * @param numberOfTimersExpired Number of timers expired in this timer session
     * @param numberOfTimersCanceled Number of timers canceled in this timer session
     * @param averageExpiredTimerDuration Average duration (seconds) of all timers committed in this
     *                                    session which were not canceled
     */
    public void addMetricsTimerSessionEvent(Context context,
                                            WearableAPIHelper apiHelper,
                                            int numberOfTimersCommitted,
                                            int numberOfTimersExpired,
                                            int numberOfTimersCanceled,
                                            int averageExpiredTimerDuration) {

        String path = getMetricsActionDataLayerPath(context, apiHelper.getLocalNodeId(), false);

        DataMap dataMap = new DataMap();
        dataMap.putString(context.getString(R.string.metrics_key_type),
                context.getString(R.string.metrics_action_type_timer_session));

        String sessionId = getMetricsKeyValuePair(
                context.getString(R.string.metrics_label_key_session_id), mSessionId);

        String timestamp = getMetricsKeyValuePair(
                context.getString(R.string.metrics_label_key_timestamp),
                Long.toString(System.currentTimeMillis()));

        String numberOfTimesCommitted = getMetricsKeyValuePair(
                context.getString(R.string.metrics_label_key_timer_number_of_times_committed),
                String.format("%d", numberOfTimersCommitted));

        String numberOfTimesExpired = getMetricsKeyValuePair(
                context.getString(R.string.metrics_label_key_timer_number_of_times_expired),
                String.format("%d", numberOfTimersExpired));

        String numberOfTimesCanceled = getMetricsKeyValuePair(
                context.getString(R.string.metrics_label_key_timer_number_of_times_canceled),
                String.format("%d", numberOfTimersCanceled));

        // Whole seconds only; any rounding of the average happens before this call.
        String averageExpiredDuration = getMetricsKeyValuePair(
                context.getString(R.string.metrics_label_key_timer_average_expired_timer_duration),
                String.format("%d", averageExpiredTimerDuration));

        dataMap.putString(context.getString(R.string.metrics_key_label),
                sessionId + timestamp + numberOfTimesCommitted + numberOfTimesExpired
                        + numberOfTimesCanceled + averageExpiredDuration);

        apiHelper.putDataMap(path, dataMap, null);
    }

    /**
     * Adds a timer canceled metric event to the Data Layer API queue that will be handled on the
     * companion side.
     *
     * @param context The context
     * @param apiHelper The WearableApiHelper wrapper object containing the connected Google Play
     *                  Services Data Layer API instance
     */
    public void addMetricsTimerCanceledByUserEvent(Context context,
                                                   WearableAPIHelper apiHelper) {

        String path = getMetricsActionDataLayerPath(context, apiHelper.getLocalNodeId(), false);

        DataMap dataMap = new DataMap();
        dataMap.putString(context.getString(R.string.metrics_key_type),
                context.getString(R.string.metrics_action_type_timer_canceled_by_user));

        String sessionId = getMetricsKeyValuePair(
                context.getString(R.string.metrics_label_key_session_id), mSessionId);

        String timestamp = getMetricsKeyValuePair(
                context.getString(R.string.metrics_label_key_timestamp),
                Long.toString(System.currentTimeMillis()));

        // This event has no fields beyond session id and timestamp.
        dataMap.putString(context.getString(R.string.metrics_key_label), sessionId + timestamp);

        apiHelper.putDataMap(path, dataMap, null);
    }

    /**
     * Adds a timer expired metric event to the Data Layer API queue that will be handled on the
     * companion side.
     *
     * @param context The context
     * @param apiHelper The WearableApiHelper wrapper object containing the connected Google Play
     *                  Services Data Layer API instance
     * @param timerDurationMinutes The duration(minutes) of the timer that expired
     */
    public void addMetricsTimerExpiredEvent(Context context,
                                            WearableAPIHelper apiHelper,
                                            int timerDurationMinutes) {

        String path = getMetricsActionDataLayerPath(context, apiHelper.getLocalNodeId(), false);

        DataMap dataMap = new DataMap();
        dataMap.putString(context.getString(R.string.metrics_key_type),
                context.getString(R.string.metrics_action_type_timer_expired));

        String sessionId = getMetricsKeyValuePair(
                context.getString(R.string.metrics_label_key_session_id), mSessionId);

        String timestamp = getMetricsKeyValuePair(
                context.getString(R.string.metrics_label_key_timestamp),
                Long.toString(System.currentTimeMillis()));

        String timerDuration = getMetricsKeyValuePair(
                context.getString(R.string.metrics_label_key_timer_minutes),
                String.format("%d", timerDurationMinutes));

        dataMap.putString(context.getString(R.string.metrics_key_label),
                sessionId + timestamp + timerDuration);

        apiHelper.putDataMap(path, dataMap, null);
    }

    /**
     * Gets a data layer usage metrics path
     *
     * @param context The context
     * @param nodeId The node identifier to include in the path
     * @param isCompanion Whether the event originates from the companion
     * @return The usage metrics path
     */
    private String getMetricsActionDataLayerPath(Context context,
                                                 String nodeId,
                                                 boolean isCompanion) {

        // Layout is prefix/nodeId/watchFaceName+actions/millis. For example, prefix P, node "n1",
        // name "timer", actions A and clock 12345 give "P/n1/timerA/12345".
        String path = "";

        if (isCompanion) {
            path += String.format("%s", context.getString(R.string.metrics_path_companion));
        } else {
            path += String.format("%s", context.getString(R.string.metrics_path_wearable));
        }

        String metricsPathActions = context.getString(R.string.metrics_path_actions);
        // The millisecond clock as the last segment gives each event its own data item path, so a
        // new event does not replace the previous one.
        path += String.format("/%s/%s%s/%s", nodeId, mWatchFaceName, metricsPathActions
                , Long.toString(System.currentTimeMillis()));

        return path;
    }

    /**
     * Generates a usage metrics key/value pair
     *
     * @param key The key
     * @param value The value
     * @return A usage metrics key/value pair
     */
    private String getMetricsKeyValuePair(String key, String value) {

        // For example key "a" and value "1" give "a=1;", and joining pairs gives "a=1;b=2;".
        // Nothing is escaped.
        return String.format("%s=%s;", key, value);
    }
}
