package com.lanvavik.watchfaces.common.util;

import com.google.android.gms.wearable.DataMap;

/**
 * The DataMap counterpart of {@link SharedPreferencesUtil#putObject}: only the types both can
 * hold, so a value read back with DataMap.get can be stored in shared preferences.
 */
public class DataMapUtil {

    private DataMapUtil() {
    }

    /**
     * Puts value into the map with the setter matching its runtime type: String, Integer, Long,
     * Float or Boolean.
     *
     * @throws IllegalArgumentException for null or any other type
     */
    public static void putObject(DataMap dataMap, String key, Object value) {
        if (value instanceof String) {
            dataMap.putString(key, (String) value);
        } else if (value instanceof Integer) {
            dataMap.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            dataMap.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            dataMap.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            dataMap.putBoolean(key, (Boolean) value);
        } else {
            throw new IllegalArgumentException(String.format("Can't store %s in a DataMap (key %s)",
                    value == null ? "null" : value.getClass().getName(), key));
        }
    }
}
