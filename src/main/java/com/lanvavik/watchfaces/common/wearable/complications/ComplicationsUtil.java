/*
 * Checks which complication features the running device supports, and builds a provider chooser
 * intent and an unsupported toast for configuration screens. Both build checks compare
 * Build.VERSION.INCREMENTAL, parsed as a number, against fixed thresholds.
 */
package com.lanvavik.watchfaces.common.wearable.complications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ProviderChooserIntent;
import android.util.Log;
import android.widget.Toast;

import com.lanvavik.watchfaces.common.wearable.R;

public class ComplicationsUtil {
    public static final long MINIMUM_VERSION_SUPPORTING_RUNTIME_ACTIVE_COMPLICATIONS = 3054361;

    public static final long MINIMUM_VERSION_SUPPORTING_PERMISSIONS = 3033786;

    /**
     * A non-numeric incremental string yields 0, so both threshold checks then treat the device as
     * below their minimums.
     */
    public static long getIncrementalBuildNumber() {
        long incremental;
        try {
            incremental = Long.parseLong(Build.VERSION.INCREMENTAL);
        } catch (NumberFormatException ex) {
            incremental = 0;
            Log.w("ComplicationsUtil", "Failed to parse incremental version number when checking backwards compatibility");
        }
        return incremental;
    }


    /**
     * Below the permission threshold the plain provider chooser intent is returned; at or above it
     * the intent goes through ComplicationHelperActivity with the same face, slot id and types.
     */
    public static Intent createBackwardsCompatibleProviderChooserIntent(Context context, ComponentName watchface, int watchfaceComplicationId, int... allSupportedTypes) {
        if (getIncrementalBuildNumber() < MINIMUM_VERSION_SUPPORTING_PERMISSIONS) {
            return ProviderChooserIntent.createProviderChooserIntent(watchface, watchfaceComplicationId, allSupportedTypes);
        } else {
            return ComplicationHelperActivity.createProviderChooserHelperIntent(context, watchface, watchfaceComplicationId, allSupportedTypes);
        }
    }

    public static boolean supportsSetActiveComplicationsAtRuntime() {
        return getIncrementalBuildNumber() >= MINIMUM_VERSION_SUPPORTING_RUNTIME_ACTIVE_COMPLICATIONS;
    }

    /**
     * Complications need API level 24 (N) or later.
     */
    public static boolean supportsComplications() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Shows the unsupported-configuration string resource as a long toast.
     */
    public static void showUnsupportedToast(Context context) {
        Toast.makeText(context, context.getString(R.string.config_complication_unsupported), Toast.LENGTH_LONG).show();

    }
}
