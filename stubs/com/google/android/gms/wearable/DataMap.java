// Stand-in for Google Play services' com.google.android.gms.wearable.DataMap: typed key/value
// pairs that round-trip through bytes (a simple tagged format of this stand-in's own).
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps typed values in a HashMap and writes each entry as a modified-UTF-8 key, a one-byte type
 * tag and the value; a nested map is written as its byte length, then its bytes. fromByteArray
 * reads entries until the bytes run out, and throws IllegalArgumentException on an unknown tag or
 * cut-off input. Unlike Play services' DataMap, these bytes are not its wire format, only six
 * value types exist, and typed getters exist only for int and DataMap.
 */
public class DataMap {
    private static final byte TAG_STRING = 1;
    private static final byte TAG_INT = 2;
    private static final byte TAG_LONG = 3;
    private static final byte TAG_FLOAT = 4;
    private static final byte TAG_BOOLEAN = 5;
    private static final byte TAG_DATA_MAP = 6;

    private final HashMap<String, Object> mMap = new HashMap<>();

    public DataMap() {
    }

    public void putAll(DataMap dataMap) {
        mMap.putAll(dataMap.mMap);
    }

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    public void putLong(String key, long value) {
        mMap.put(key, value);
    }

    public void putFloat(String key, float value) {
        mMap.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        mMap.put(key, value);
    }

    public void putDataMap(String key, DataMap value) {
        mMap.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) mMap.get(key);
    }

    public Set<String> keySet() {
        return mMap.keySet();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    /** @return the int at key, or defaultValue when the key is missing or holds another type. */
    public int getInt(String key, int defaultValue) {
        Object value = mMap.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    /** @return the DataMap at key, or null. */
    public DataMap getDataMap(String key) {
        Object value = mMap.get(key);
        return value instanceof DataMap ? (DataMap) value : null;
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (Map.Entry<String, Object> entry : mMap.entrySet()) {
                Object value = entry.getValue();
                out.writeUTF(entry.getKey());
                if (value instanceof String) {
                    out.writeByte(TAG_STRING);
                    out.writeUTF((String) value);
                } else if (value instanceof Integer) {
                    out.writeByte(TAG_INT);
                    out.writeInt((Integer) value);
                } else if (value instanceof Long) {
                    out.writeByte(TAG_LONG);
                    out.writeLong((Long) value);
                } else if (value instanceof Float) {
                    out.writeByte(TAG_FLOAT);
                    out.writeFloat((Float) value);
                } else if (value instanceof Boolean) {
                    out.writeByte(TAG_BOOLEAN);
                    out.writeBoolean((Boolean) value);
                } else {
                    byte[] nested = ((DataMap) value).toByteArray();
                    out.writeByte(TAG_DATA_MAP);
                    out.writeInt(nested.length);
                    out.write(nested);
                }
            }
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Reads the bytes of {@link #toByteArray()}; empty bytes give an empty map. */
    public static DataMap fromByteArray(byte[] bytes) {
        DataMap dataMap = new DataMap();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            while (in.available() > 0) {
                String key = in.readUTF();
                byte tag = in.readByte();
                switch (tag) {
                    case TAG_STRING:
                        dataMap.mMap.put(key, in.readUTF());
                        break;
                    case TAG_INT:
                        dataMap.mMap.put(key, in.readInt());
                        break;
                    case TAG_LONG:
                        dataMap.mMap.put(key, in.readLong());
                        break;
                    case TAG_FLOAT:
                        dataMap.mMap.put(key, in.readFloat());
                        break;
                    case TAG_BOOLEAN:
                        dataMap.mMap.put(key, in.readBoolean());
                        break;
                    case TAG_DATA_MAP:
                        byte[] nested = new byte[in.readInt()];
                        in.readFully(nested);
                        dataMap.mMap.put(key, fromByteArray(nested));
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown DataMap value tag " + tag);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to read DataMap bytes", e);
        }
        return dataMap;
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
