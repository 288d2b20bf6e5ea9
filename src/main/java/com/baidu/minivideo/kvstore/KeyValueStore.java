package com.baidu.minivideo.kvstore;

/**
 * Int values under string keys, read back with a default for a key never written.
 */
public interface KeyValueStore {

    int getInt(String key, int defValue);

    void putInt(String key, int value);
}
