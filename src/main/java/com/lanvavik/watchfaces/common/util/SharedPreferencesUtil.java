package com.lanvavik.watchfaces.common.util;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * Helpers for writing preference values whose type is known only at runtime, and for naming a
 * watch face's own preferences file.
 */
public class SharedPreferencesUtil {

    private SharedPreferencesUtil() {
    }

    /**
     * Puts value into the editor with the setter matching its runtime type: String, Integer,
     * Long, Float, Boolean or a Set of Strings.
     *
     * @throws IllegalArgumentException for null or any other type
     */
    @SuppressWarnings("unchecked")
    public static void putObject(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            throw new IllegalArgumentException(String.format("Can't store %s in shared preferences (key %s)",
                    value == null ? "null" : value.getClass().getName(), key));
        }
    }

    /**
     * Names the shared preferences file of a watch face, e.g. "hero_com.example.MyWatchFace" for
     * the prefix "hero".
     */
    public static String getPreferenceFileNameForWatchFace(String prefix, Class<?> watchFaceClass) {
        return prefix + "_" + watchFaceClass.getName();
    }
}
