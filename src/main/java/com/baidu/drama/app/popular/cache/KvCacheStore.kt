/*
 * Implements KeyValueStore on an MMKV engine named "popular_cache", passing strings straight
 * through; exists treats a missing or empty string as absent.
 */
package com.baidu.drama.app.popular.cache

import android.text.TextUtils
import com.baidu.drama.Application
import com.baidu.minivideo.kvstore.KVStore
import com.baidu.minivideo.kvstore.engine.MmkvEngine

class KvCacheStore : KeyValueStore {

    /**
     * Fetched from KVStore on every access instead of being held in a field.
     */
    private val kvStore: MmkvEngine
        get() = KVStore.getEngine(Application.get(), "popular_cache")

    override fun get(key: String): String? {
        return kvStore.getString(key)
    }

    override fun put(key: String, data: String) {
        kvStore.putString(key, data)
    }

    override fun exists(key: String): Boolean {
        return !TextUtils.isEmpty(kvStore.getString(key))
    }

    override fun clean() {
        kvStore.clear()
    }
}
