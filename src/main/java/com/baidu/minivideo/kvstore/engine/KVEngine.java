package com.baidu.minivideo.kvstore.engine;

/**
 * A named set of values kept on the device. Reading a key that was never written gives the
 * default: "" for strings, 0 for numbers, unless the caller passes its own.
 */
public interface KVEngine {

    String getString(String key);

    String getString(String key, String defValue);

    void putString(String key, String value);

    int getInt(String key);

    int getInt(String key, int defValue);

    void putInt(String key, int value);

    long getLong(String key);

    long getLong(String key, long defValue);

    void putLong(String key, long value);

    float getFloat(String key, float defValue);

    void putFloat(String key, float value);

    boolean getBoolean(String key, boolean defValue);

    void putBoolean(String key, boolean value);

    void clear();
}
