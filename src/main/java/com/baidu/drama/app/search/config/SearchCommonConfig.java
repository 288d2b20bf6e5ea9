/*
 * Persists search history and the discovery section's title as strings in an MMKV store named
 * "searchCommonConfig", opening the engine through the application instance on each call.
 */
package com.baidu.drama.app.search.config;

import com.baidu.drama.Application;
import com.baidu.minivideo.kvstore.KVStore;
import com.baidu.minivideo.kvstore.engine.MmkvEngine;

/**
 * 搜索通用配置的持久化
 */
public class SearchCommonConfig {
    public static void saveHistory(String query) {
        // Overwrites the whole history entry with one string; SearchState passes its list joined
        // with commas.
        getStore().putString("key_search_history", query);
    }

    public static String getHistory() {
        return getStore().getString("key_search_history");
    }

    public static String getRecommend() {
        return getStore().getString("key_search_recommend", "搜索发现");
    }

    public static void saveRecommend(String recommend) {
        getStore().putString("key_search_recommend", recommend);
    }

    private static MmkvEngine getStore() {
        return KVStore.getEngine(Application.getInstance(), "searchCommonConfig");
    }
}
