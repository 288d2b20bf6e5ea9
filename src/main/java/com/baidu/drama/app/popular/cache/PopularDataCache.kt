/*
 * Caches strings under hashed keys in a KeyValueStore and runs writes, reads and clears on an IO
 * thread pool. Read results come back on the main thread through a Listener. The shared lazily
 * created instance sets up the store and a main-looper handler in its init block. Every public
 * call passes the caller's key through hashKey before it touches the store, and only exists runs
 * on the calling thread.
 */
package com.baidu.drama.app.popular.cache

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.baidu.drama.Application
import com.baidu.hao123.framework.utils.Md5Utils
import common.pool.IoThreadPools
import java.io.File

class PopularDataCache {

    private var cacheDir: String? = null
    private var cacheStore: KeyValueStore? = null
    private var mHandler: Handler? = null

    val handler: Handler?
        get() = mHandler

    init {
        val appContext = Application.get()
        initCache(appContext)
        mHandler = Handler(Looper.getMainLooper())
    }

    private fun initCache(appContext: Context) {
        // cacheDir starts null, so this runs once per instance; cacheStore is created even when
        // getCacheDirectory returns null.
        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = getCacheDirectory(appContext)
            cacheStore = KvCacheStore()
        }
    }

    fun put(key: String, data: String) {
        // Returns before the value is stored, so an exists call made right after may still return
        // false.
        IoThreadPools.getInstance().execute {
            val store = cacheStore
            if (store != null) {
                store.put(hashKey(key), data)
            }
        }
    }

    /**
     * The listener gets null when the key is absent or there is no store, and it is not called at
     * all if mHandler is null.
     */
    fun getAsync(key: String, listener: Listener) {
        IoThreadPools.getInstance().execute {
            val store = cacheStore
            val result = if (store != null) {
                store.get(hashKey(key))
            } else null

            val handler = mHandler
            if (handler != null) {
                handler.post { listener.onResult(result) }
            }
        }
    }

    /**
     * The store is read on the caller's thread, so the answer is immediate but can miss a put
     * still queued on the pool.
     */
    fun exists(key: String): Boolean {
        val store = cacheStore
        return if (store != null) {
            store.exists(hashKey(key))
        } else false
    }

    fun clear() {
        IoThreadPools.getInstance().execute {
            val store = cacheStore
            if (store != null) {
                store.clean()
            }
        }
    }

    interface Listener {
        fun onResult(result: String?)
    }

    companion object Instance {
        val instance: PopularDataCache by lazy { PopularDataCache() }

        /**
         * Returns null when external storage is unavailable; otherwise it creates the folder if
         * needed and returns its absolute path.
         */
        private fun getCacheDirectory(context: Context): String? {
            val cacheRoot = context.externalCacheDir
            if (cacheRoot != null) {
                val dir = File(cacheRoot, "popular_cache")
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                return dir.absolutePath
            }
            return null
        }

        private fun hashKey(key: String): String {
            // MD5 of the key followed by the app version name
            return Md5Utils.md5(key + "1.4.5.12")
        }
    }
}
