/*
 * Contract for a string key-value store with lookup, existence check and clearing.
 */
package com.baidu.drama.app.popular.cache;

/**
 * KeyValueStore.
 */
public interface KeyValueStore {
    void put(String key, String value);

    String get(String key);

    boolean exists(String key);

    void clean();
}
