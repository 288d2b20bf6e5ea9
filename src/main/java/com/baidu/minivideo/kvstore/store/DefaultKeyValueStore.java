package com.baidu.minivideo.kvstore.store;

import com.baidu.minivideo.kvstore.KeyValueStore;
import com.baidu.minivideo.kvstore.engine.KVEngine;

/**
 * A KeyValueStore kept by an engine.
 */
public class DefaultKeyValueStore implements KeyValueStore {
    private final KVEngine engine;

    public DefaultKeyValueStore(KVEngine engine) {
        this.engine = engine;
    }

    @Override
    public int getInt(String key, int defValue) {
        return engine.getInt(key, defValue);
    }

    @Override
    public void putInt(String key, int value) {
        engine.putInt(key, value);
    }
}
