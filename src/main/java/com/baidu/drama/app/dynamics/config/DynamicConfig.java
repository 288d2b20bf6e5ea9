/*
 * Persists each uk in the "dynamic_config" store under a fixed prefix plus the cursor, so each
 * cursor value has its own entry and a later save overwrites it.
 */
package com.baidu.drama.app.dynamics.config;

import com.baidu.drama.Application;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.minivideo.kvstore.engine.MmkvEngine;

public class DynamicConfig {
    public static void saveUpdateCursor(String cursor, String uk) {
        getPrefs().putString("key_dynamic_update_cursor" + cursor, uk);
    }

    private static MmkvEngine getPrefs() {
        return KVStore.getEngine(Application.getInstance(), "dynamic_config");
    }
}
