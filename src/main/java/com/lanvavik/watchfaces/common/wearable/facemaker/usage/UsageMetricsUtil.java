package com.lanvavik.watchfaces.common.wearable.facemaker.usage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.facemaker.R;
import com.lanvavik.watchfaces.common.wearable.facemaker.model.FaceModel;

import java.util.UUID;

/**
 * Static helper for sending config usage metrics to the data layer.
 */
public class UsageMetricsUtil {

    private static final String UNKNOWN_WATCH_FACE_NAME = "Unknown";
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static String uniqueID = null;

    private static UsageMetricsUtil sInstance = null;

    private UsageMetricsUtil() {
    }

    /**
     * Creates the single instance on first call and returns that same instance afterwards.
     */
    public static UsageMetricsUtil getInstance() {
        if (sInstance == null) {
            sInstance = new UsageMetricsUtil();
        }

        return sInstance;
    }

    /**
     * The ID is cached in a static field, so preferences are read at most once per process. The
     * method is synchronized so that two concurrent first calls cannot generate two different IDs.
     */
    public static synchronized String getUniqueId(Context context) {
        if (uniqueID == null) {
            try {
                SharedPreferences sharedPrefs = context.getSharedPreferences(
                        PREF_UNIQUE_ID, Context.MODE_PRIVATE);
                uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
                if (uniqueID == null) {
                    uniqueID = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString(PREF_UNIQUE_ID, uniqueID);
                    // apply() writes in the background; the in-memory value is returned right
                    // away.
                    editor.apply();
                }
            } catch (Exception ex) {
                // On any failure "UNKNOWN" is cached for the rest of the process, and generation
                // is not retried.
                uniqueID = "UNKNOWN";
                Log.w("UsageMetrics", "Unable to generate a unique anonymous ID");
            }
        }
        return uniqueID;
    }

    /**
     * To be called when a config session ends.
     *
     * @param context             Context
     * @param apiHelper           WearableAPIHelper for accessing the data layer
     * @param watchFaceCanonicName Canonic watch face name; "Unknown" is used when null or empty.
     * @param aborted             Boolean indicating if an abort button was pressed to get out of the
     *                            config session.
     */
    public void onConfigEnd(Context context, WearableAPIHelper apiHelper, String watchFaceCanonicName,
                            boolean aborted) {

        String metricsURL = getMetricsActionDataLayerPath(context, apiHelper, watchFaceCanonicName);

        DataMap dataMap = new DataMap();
        dataMap.putString(context.getString(R.string.metrics_key_type),
                context.getString(R.string.metrics_action_type_config_end));
        dataMap.putString(context.getString(R.string.metrics_key_label), getUniqueId(context));
        // A value of 1 means the session ended normally; 0 means it was aborted.
        dataMap.putLong(context.getString(R.string.metrics_key_value), aborted ? 0 : 1);

        apiHelper.putDataMap(metricsURL, dataMap, null);
    }

    /**
     * To be called when a user hits Set on a config button.
     *
     * @param context             Context
     * @param apiHelper           WearableAPIHelper for accessing the data layer
     * @param watchFaceCanonicName Canonic watch face name; "Unknown" is used when null or empty.
     * @param model               FaceModel from which the current state of config can be extracted.
     */
    public void onConfigSet(Context context, WearableAPIHelper apiHelper, String watchFaceCanonicName,
                            FaceModel model) {
        String metricsURL = getMetricsActionDataLayerPath(context, apiHelper, watchFaceCanonicName);

        DataMap dataMap = new DataMap();
        dataMap.putString(context.getString(R.string.metrics_key_type),
                context
                        .getString(R.string.metrics_action_type_config_set));
        // The label holds the selected variation names joined by ", ".
        dataMap.putString(context.getString(R.string.metrics_key_label), modelToString(model));

        apiHelper.putDataMap(metricsURL, dataMap, null);
    }

    private String getMetricsActionDataLayerPath(Context context, WearableAPIHelper apiHelper,
                                                 String watchFaceCanonicName) {
        String metricsURLForm = context.getString(R.string.metrics_path_wearable);
        String nodeId = apiHelper.getLocalNodeId();
        String metricsURLEnd = context.getString(R.string.metrics_path_actions);
        if (TextUtils.isEmpty(watchFaceCanonicName)) {
            watchFaceCanonicName = UNKNOWN_WATCH_FACE_NAME;
        }
        String timestamp = Long.toString(System.currentTimeMillis());

        // The name and the actions path are joined without a separator. For example, "/w", "n1",
        // "Face", "/actions" and 1000 give "/w/n1/Face/actions/1000". The timestamp puts events
        // from different milliseconds on different paths.
        return String.format("%s/%s/%s%s/%s", metricsURLForm, nodeId, watchFaceCanonicName,
                metricsURLEnd, timestamp);
    }

    /**
     * The only loop exit is the IndexOutOfBoundsException thrown past the last variation. This
     * gives "" when index 0 throws; any other exception propagates.
     */
    private String modelToString(FaceModel model) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (true) {
            try {
                String variationName = model.getSelectedVariation(i++).name();
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(variationName);
            } catch (IndexOutOfBoundsException e) {
                break;
            }
        }
        return sb.toString();
    }

}
