package com.baidu.minivideo.kvstore;

import android.content.Context;

import com.baidu.minivideo.kvstore.engine.MmkvEngine;
import com.baidu.minivideo.kvstore.store.DefaultKeyValueStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry to the app's key-value stores: one engine per name, made once per process (per application
 * object, so that a host that makes a new one, a test run, gets stores of its own).
 */
public final class KVStore {
    private static final String DEFAULT_NAME = "kvstore_default";
    private static final Map<String, MmkvEngine> ENGINES = new HashMap<>();
    private static Context owner;

    private KVStore() {
    }

    public static MmkvEngine getEngine(Context context, String name) {
        synchronized (ENGINES) {
            if (owner != context.getApplicationContext()) {
                owner = context.getApplicationContext();
                ENGINES.clear();
            }
            MmkvEngine engine = ENGINES.get(name);
            if (engine == null) {
                engine = new MmkvEngine(context.getApplicationContext(), name);
                ENGINES.put(name, engine);
            }
            return engine;
        }
    }

    public static MmkvEngine getDefaultEngine(Context context) {
        return getEngine(context, DEFAULT_NAME);
    }

    public static DefaultKeyValueStore open(Context context, String name) {
        return new DefaultKeyValueStore(getEngine(context, name));
    }
}
