/*
 * Loads the recommend feed for a pager. Each request goes out through ApiClient, and a callback
 * from createCallback parses the returned list into EpisodeDetail items, hands them to the pager,
 * preloads the first video and records impressions. startInitialLoad can send the first request
 * before the pager asks for data. Its BufferedCallback holds the result or failure until
 * onLoadInitial either replays it or attaches the real callback as a delegate. Every request also
 * sends a "feed_refresh" click log through the optional logProvider.
 */
package com.baidu.drama.app.recommend.feed

import com.baidu.drama.Application
import com.baidu.drama.app.applog.LogEventBuilder
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.util.DetailUtils
import com.baidu.drama.app.feed.framework.RefreshState
import com.baidu.drama.app.popular.feed.RefreshTimer
import com.baidu.drama.app.popular.feedcache.GrHelper
import com.baidu.drama.app.popular.feedcache.ImpressionCache
import com.baidu.drama.app.popular.feedcache.ImpressionRecord
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.minivideo.player.foundation.preload.PreloadItem
import com.baidu.minivideo.player.foundation.preload.PreloadScheduler
import com.baidu.minivideo.widget.pager.PageFactory
import com.baidu.minivideo.widget.pager.PageLoader
import common.log.LogParams
import common.network.mvideo.ApiClient
import common.network.mvideo.ApiRequest
import common.network.mvideo.ResultListener
import org.json.JSONObject

class RecommendFeedFragment : PageLoader() {
    /**
     * Set by startInitialLoad and never cleared here, so every later onLoadInitial replays the
     * same buffered outcome.
     */
    private var bufferedCallback: BufferedCallback? = null

    private var logProvider: PageInfoProvider? = null

    fun setLogProvider(logProvider: PageInfoProvider?) {
        this.logProvider = logProvider
    }

    override fun onLoadInitial() {
        val callback = bufferedCallback
        if (callback != null) {
            // Checked before isFailed because onFailure clears json, so a stored response always
            // means success.
            val data = callback.json
            val realCallback = createCallback(false)
            if (data != null) {
                realCallback.onSuccess(data)
            } else if (callback.isFailed) {
                // onFailure sets exception together with isFailed, so the non-null assertion holds
                // on this branch.
                realCallback.onFailure(callback.exception!!)
            } else {
                // The request is still in flight, so its eventual result goes straight to an
                // initial-load callback.
                callback.replaceCallback(realCallback)
            }
        } else {
            requestFeed(RefreshState.INIT_LOAD_NEWS)
        }
    }

    override fun onLoadMoreData() {
        requestFeed(RefreshState.PULL_UP)
    }

    /**
     * A null option or any value that is not a RefreshState falls back to an initial load.
     */
    override fun onLoadRefresh(options: Any?) {
        requestFeed(if (options is RefreshState) options else RefreshState.INIT_LOAD_NEWS)
    }

    /**
     * A second call while a buffered callback exists does nothing, so only one early request is
     * ever sent.
     */
    fun startInitialLoad() {
        if (bufferedCallback != null) {
            return
        }
        val callback = BufferedCallback()
        bufferedCallback = callback
        ApiClient.getInstance().send(createRequest(RefreshState.INIT_LOAD_NEWS), callback)
        // The refresh is logged here, so the buffered path in onLoadInitial does not log it again.
        reportRefreshLog(RefreshState.INIT_LOAD_NEWS)
    }

    override fun getSecondaryDataLoaderFactory(): PageFactory = RecommendLoaderFactory()

    private fun createRequest(refreshType: RefreshState): ApiRequest {
        return RecommendFeedRequest()
    }

    private fun requestFeed(refreshType: RefreshState) {
        // Only PULL_UP counts as load-more, so every other state is treated as a first page.
        val loadMore = refreshType === RefreshState.PULL_UP
        ApiClient.getInstance().send(createRequest(refreshType), createCallback(loadMore))
        reportRefreshLog(refreshType)
    }

    private fun reportRefreshLog(refreshType: RefreshState) {
        LogEventBuilder.create(logProvider)
            .asClick()
            .withValue("feed_refresh")
            .withExtra(LogParams.create().withItemType(refreshType.toStringValue()))
            .send("1207")
    }

    /**
     * On load-more, an empty list, a failure or a parse error only resets the loading state; on a
     * first page they become notifyMessage or notifyError.
     */
    private fun createCallback(isLoadMore: Boolean): ResultListener {
        return object : ResultListener {
            override fun onSuccess(json: JSONObject) {
                try {
                    // Completion is signalled before parsing, so it stays signalled even if
                    // parsing then throws.
                    notifyCompleted()
                    RefreshTimer.markRefreshed("recommend")
                    val data = json.getJSONObject("data")
                    val dataList = data.getJSONArray("list")
                    if (dataList.length() == 0) {
                        if (isLoadMore) {
                            resetLoading()
                        } else {
                            notifyMessage("")
                        }
                        return
                    }
                    val feedSize = dataList.length()
                    val gridInfoList = ArrayList<ImpressionRecord>()
                    var topDrama: EpisodeDetail? = null
                    for (i in 0 until feedSize) {
                        val detail = EpisodeDetail.parse(dataList.getJSONObject(i))
                        // If the first entry fails to parse, topDrama stays null and no preload
                        // starts.
                        if (i == 0) {
                            topDrama = detail
                        }
                        detail?.dramaInfo?.extra?.sourceUrl = "recommend_feed"
                        notifyDataLoaded(detail)
                        gridInfoList.addAll(GrHelper.collectFromDetail(detail?.dramaInfo))
                    }
                    // On a first page, pending preloads are dropped and the top item's video is
                    // preloaded from position 0.
                    if (!isLoadMore && topDrama != null) {
                        PreloadScheduler.getInstance().clear()
                        val item = PreloadItem(0,
                            DetailUtils.getVideoId(topDrama), DetailUtils.getVideoDuration(topDrama))
                        PreloadScheduler.getInstance().startPreload(item)
                    }
                    ImpressionCache.getInstance().addFeedList("recommend_feed", gridInfoList)
                    // A missing "has_more" reads as 0, so the pager treats the feed as finished.
                    notifyHasMore(data.optInt("has_more") == 1)
                } catch (e: Exception) {
                    if (isLoadMore) {
                        resetLoading()
                    } else {
                        notifyError(e.message ?: "")
                    }
                }
            }

            override fun onFailure(exception: Exception) {
                if (isLoadMore) {
                    resetLoading()
                } else {
                    notifyError(exception.message ?: "")
                }
            }
        }
    }

    /**
     * Holds the result of the early initial request until the real callback is attached.
     */
    private inner class BufferedCallback : ResultListener {
        /**
         * Once replaceCallback sets this, results are forwarded to it and no longer stored.
         */
        private var delegate: ResultListener? = null
        var json: JSONObject? = null
            private set
        var isFailed: Boolean = false
            private set
        var exception: Exception? = null
            private set

        override fun onSuccess(json: JSONObject) {
            if (delegate != null) {
                delegate!!.onSuccess(json)
            } else {
                // Kept so that onLoadInitial can replay it later.
                this.json = json
                prefetchCover()
            }
        }

        /**
         * Loads the first item's poster into the image cache at screen width and height; errors
         * are only printed and leave the stored json unchanged.
         */
        private fun prefetchCover() {
            try {
                val data = json ?: return
                val dataList = data.getJSONObject("data").getJSONArray("list")
                if (dataList.length() == 0) {
                    return
                }
                val jsonObject = dataList.getJSONObject(0)
                val detail = EpisodeDetail.parse(jsonObject)
                if (detail != null) {
                    val request = DraweeImageLoader.with(Application.getInstance())
                        .resizeWithRatio(DisplayUtils.getScreenWidth(Application.getInstance()),
                            DisplayUtils.getScreenHeight(Application.getInstance()),
                            1000).load(detail.watchInfo?.videoInfo?.poster)
                    request.prefetch()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onFailure(exception: Exception) {
            if (delegate != null) {
                delegate!!.onFailure(exception)
            } else {
                // Clears json so that onLoadInitial takes the failure branch.
                this.json = null
                isFailed = true
                this.exception = exception
            }
        }

        fun replaceCallback(newCallback: ResultListener) {
            delegate = newCallback
        }
    }

    companion object
}
