/*
 * Extends the paged loader so the first load of a tab can be served from PopularDataCache before
 * the network is used. requestData reads the cache on an IO pool thread. A non-empty cached
 * response with errno 0 goes through handleResponse as if it came from the network, while empty,
 * bad or unparsable data falls back to loadFromNetwork. While firstLoad is set the session
 * timestamp comes from the local clock and an event is posted after 200 ms. Later network
 * responses take session_ts from the server and may be written back to the cache. Every change of
 * the timestamp is mirrored to GrHelper.
 */
package com.baidu.drama.app.popular.loader

import android.text.TextUtils
import com.baidu.drama.app.feed.framework.RefreshState
import com.baidu.drama.app.popular.entity.PopularTabPage
import com.baidu.drama.app.popular.feed.RefreshTimer
import com.baidu.drama.app.popular.feedcache.GrHelper
import com.baidu.drama.app.popular.cache.PopularDataCache
import com.baidu.drama.app.popular.tabcolor.PopularFeedFactory
import com.baidu.drama.app.popular.ubc.PopularUbcLogger
import com.baidu.hao123.framework.utils.PreferenceUtils
import common.event.CommonEvent
import common.network.mvideo.ApiRequest
import common.pool.IoThreadPools
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 带缓存的数据加载器
 */
class CachedTabLoader(val tab: String, loaderListener: AbstractPageLoader.LoaderListener, pageSize: Int) : AbstractPageLoader(loaderListener, pageSize) {

    /**
     * 首次加载时优先读取本地缓存
     */
    private var firstLoad = true
    /**
     * Session timestamp sent with each feed request: 0 on page one, then the value from the last
     * handled response.
     */
    private var sessionTs: Long = 0

    /**
     * Restores the stored default tab and the last feed for it before the base class resets to
     * page one and requests.
     */
    override fun initialize() {
        PopularTabPage.factory.cacheDefaultTab(PreferenceUtils.getString("feed_default_tab"))
        GrHelper.restoreLastFeed(PopularTabPage.currentDefaultTab())
        super.initialize()
    }

    override fun createRequest(page: Int, limit: Int): ApiRequest {
        // initialize and refresh reset pageNum to 1, so each new session starts with timestamp 0.
        if (pageNum == 1) {
            sessionTs = 0
            GrHelper.setFeedTimestamp(sessionTs)
        }
        return PopularFeedFactory.createHotFeedRequest(tab, pageNum, pageSize, refreshState, sessionTs)
    }

    override fun requestData() {
        if (isLoading) {
            return
        }
        PopularUbcLogger.endSlot("request_start")
        // Only the first load of this loader can use the cache, and only when an entry for this
        // tab exists.
        if (firstLoad && PopularDataCache.instance.exists(tab)) {
            // Set before the cache read so that other calls are ignored while it runs off the
            // calling thread.
            isLoading = true
            IoThreadPools.getInstance().execute(object : Runnable {
                override fun run() {
                    PopularDataCache.instance.getAsync(tab, object : PopularDataCache.Listener {
                        override fun onResult(data: String?) {
                            try {
                                // The whole cache is cleared on every read, so a cached entry is
                                // used at most once.
                                PopularDataCache.instance.clear()
                                if (TextUtils.isEmpty(data)) {
                                    // isLoading must be cleared before loadFromNetwork, because
                                    // super.requestData returns at once while it is true.
                                    isLoading = false
                                    loadFromNetwork()
                                    return
                                }
                                val response = JSONObject(data ?: "")
                                val errno = response.optInt("errno", -1)
                                if (errno == 0) {
                                    handleResponse(response)
                                } else {
                                    isLoading = false
                                    loadFromNetwork()
                                }
                            } catch (e: Exception) {
                                isLoading = false
                                loadFromNetwork()
                            }

                        }
                    })
                }
            })
        } else {
            loadFromNetwork()
        }
    }

    /**
     * Marks the cache path as used, logs the refresh state for the home hot tab, records the
     * refresh time, then sends the network request.
     */
    fun loadFromNetwork() {
        firstLoad = false
        reportRefreshState(refreshState)
        RefreshTimer.markRefreshed("hot")
        super.requestData()
    }

    /**
     * firstLoad here means the response came from the cache, because loadFromNetwork clears the
     * flag before any network request is sent.
     */
    override fun handleResponse(content: JSONObject) {
        if (firstLoad) {
            sessionTs = System.currentTimeMillis()
            GrHelper.setFeedTimestamp(sessionTs)
        } else {
            val data = content.optJSONObject("data")
            sessionTs = data?.optLong("session_ts") ?: 0L
            GrHelper.setFeedTimestamp(sessionTs)
        }
        super.handleResponse(content)

        if (firstLoad) {
            PopularUbcLogger.resetAndEndHotSlot("hot")
            val handler = PopularDataCache.instance.handler
            if (handler != null) {
                // The delayed event of type 10010 is posted only for a cached response, and only
                // when the cache exposes a handler.
                handler.postDelayed(PostEventRunnable, 200)
            }
        } else {
            val data = content.optJSONObject("data")
            val clientSwitch = data?.optJSONObject("client_switch") ?: null
            val cacheFeed = if (clientSwitch != null) clientSwitch.optInt("cache_feed", 0) else 0
            // When the server sets cache_feed to 1, module_info inside this same response object
            // is tagged is_mobile_local_data = 1 before the whole response is stored for the tab.
            if (cacheFeed == 1) {
                var moduleInfo: JSONObject? = null
                val data = content.optJSONObject("data")
                if (data != null) {
                    moduleInfo = data.optJSONObject("module_info")
                }
                moduleInfo?.put("is_mobile_local_data", 1)
                PopularDataCache.instance.put(tab, content.toString())
            }
        }
        firstLoad = false
    }

    private fun reportRefreshState(state: RefreshState?) {
        // Refresh logging applies only to the HomeHotFeedTab tab and only when a state is set.
        if ("HomeHotFeedTab" != tab) return

        if (null != state) {
            PopularUbcLogger.logHotPageRefresh(state.toStringValue())
        }
    }

    /**
     * One shared instance, so every delayed post reuses the same Runnable.
     */
    private object PostEventRunnable : Runnable {

        override fun run() {
            EventBus.getDefault().post(CommonEvent().setType(10010))
        }
    }
}
