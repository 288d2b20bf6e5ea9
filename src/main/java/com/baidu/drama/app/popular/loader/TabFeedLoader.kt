/*
 * Loads one tab's feed as a RefreshTask, either from PopularPageView.tabDataCache or from the
 * hot-feed API at 20 items per page. Initial load and refresh reset to page one, and load more
 * continues from pageNum. For each accepted item, parseAndDispatch calls dispatchData with the
 * feed type of its tpl_name and collects its GR dramas for ImpressionCache. It then reports
 * through notifyResult whether more pages exist. pageNum advances only after a non-empty list is
 * dispatched, and the session timestamp from each response goes out with the next page request.
 */
package com.baidu.drama.app.popular.loader

import com.baidu.drama.app.detail.config.DetailParam
import com.baidu.drama.app.feed.framework.FeedAction
import com.baidu.drama.app.feed.framework.RefreshState
import com.baidu.drama.app.feed.framework.RefreshTask
import com.baidu.drama.app.login.UserEntity
import com.baidu.drama.app.popular.feed.RefreshTimer
import com.baidu.drama.app.popular.feedcache.GrHelper
import com.baidu.drama.app.popular.feedcache.ImpressionCache
import com.baidu.drama.app.popular.feedcache.ImpressionRecord
import com.baidu.drama.app.popular.tabcolor.PopularFeedFactory
import com.baidu.drama.app.popular.template.FeedTypeConfig
import com.baidu.drama.app.popular.ubc.PopularUbcLogger
import com.baidu.drama.app.popular.ui.PopularPageView
import com.baidu.drama.app.popular.ui.RefreshDoneCallback
import com.baidu.hao123.framework.BaseApplication
import com.baidu.mv.drama.R
import common.network.mvideo.ApiClient
import common.network.mvideo.ResultListener
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * TabFeedLoader
 * Load data for tab
 */
class TabFeedLoader(private val tab: String, private val feedAction: FeedAction) : RefreshTask() {

    /**
     * Page to request next, starting at 1: reset by onRefresh and onInitialLoad, advanced only in
     * parseAndDispatch.
     */
    var pageNum = 1
    private val seenIds: HashSet<String>
    /**
     * Session timestamp from the last response, sent with the next request and reset to 0 on page
     * one.
     */
    private var sessionTs: Long = 0
    var callback: TabFeedCallback? = null
    var refreshListener: TabRefreshListener? = null
    var popularListener: RefreshDoneCallback? = null

    init {
        seenIds = HashSet()
    }

    override fun onLoadMore() {
        refreshListener?.onPreLoad()
        loadFeed()
    }

    override fun onRefresh() {
        pageNum = 1
        seenIds.clear()
        refreshListener?.onRetry()
        loadFeed()
    }

    override fun onInitialLoad() {
        pageNum = 1
        seenIds.clear()
        GrHelper.restoreLastFeed(tab)
        refreshListener?.onTabInit()
        loadFeed()
    }

    private fun loadFeed() {
        // On the subscribe tab without a login, a login prompt is shown and nothing is requested.
        if ("subscribe" == tab) {
            val userEntity = UserEntity.get()
            if (!userEntity.isLogin()) {
                notifyMessage(BaseApplication.getInstance().getResources().getString(R.string.login_show_subscribe))
                return
            }
        }
        reportRefreshState(state)
        RefreshTimer.markRefreshed("hot")
        var cacheResponse: JSONObject? = null

        // The shared cache is emptied on the first read by any tab, so cached data serves at most
        // one load.
        if (PopularPageView.tabDataCache != null) {
            cacheResponse = PopularPageView.tabDataCache?.get(tab)
            PopularPageView.tabDataCache?.clear()
        }
        if (cacheResponse != null) {
            // A cached entry is already the module_info object, so it is parsed with parseTs
            // false. On a JSONException the loader falls back to the network request.
            try {
                parseAndDispatch(cacheResponse, false)
                return
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        if (pageNum == 1) {
            sessionTs = 0
        }
        val request = PopularFeedFactory.createHotFeedRequest(tab, pageNum, 20, state, sessionTs)
        ApiClient.getInstance().send(request, object : ResultListener {
            override fun onSuccess(content: JSONObject) {
                try {
                    // popularListener hears that the refresh is done before the response is
                    // parsed, and on failure as well.
                    if (popularListener != null) popularListener!!.onRefreshDone()
                    handleResponse(content)
                } catch (e: Exception) {
                    notifyError(e.message)
                }

            }

            override fun onFailure(exception: Exception) {
                if (popularListener != null) popularListener!!.onRefreshDone()
                notifyError(exception.message)
            }
        })
    }

    private fun handleResponse(content: JSONObject) {
        notifyEmpty(content)
        try {
            // getInt throws when errno is missing, and the catch reports that as an error.
            val errno = content.getInt("errno")
            if (errno == 0) {
                parseAndDispatch(content, true)
            } else {
                notifyError("errno != 0")
            }
        } catch (e: Exception) {
            notifyError(e.message)
        }

    }

    private fun parseAndDispatch(content: JSONObject, parseTs: Boolean) {
        notifyEmpty(content)
        val root: JSONObject?
        if (parseTs) {
            val data = content.optJSONObject("data")
            root = data?.optJSONObject("module_info")
        } else {
            root = content
        }
        val session_ts: Long
        if (parseTs) {
            val data = content.optJSONObject("data")
            session_ts = data?.optLong("session_ts") ?: 0L
        } else {
            session_ts = GrHelper.getFeedTimestamp()
        }
        sessionTs = session_ts
        // A missing root or an empty list shows the empty message on page one, or a final result
        // with hasMore false on later pages. pageNum is not advanced in either case.
        if (root == null) {
            if (pageNum == 1) {
                notifyCode(emptyMessage, 0)
            } else {
                notifyResult(false, content)
            }
            return
        }
        val list = root.getJSONArray("list")
        val hasMore = root.optInt("has_more", 0) == 1 && list.length() > 0
        val redCount = root.optInt("red_count", 0)

        val isLocal = root.optInt("is_mobile_local_data", 0)
        if (list.length() <= 0) {
            if (pageNum == 1) {
                notifyCode(emptyMessage, 0)
            } else {
                notifyResult(false, content)
            }
            return
        }
        val feedList = ArrayList<ImpressionRecord>()

        if (callback != null) callback!!.onListStart()
        var i = 0
        val listLength = list.length()
        while (i < listLength) {
            val data = list.getJSONObject(i)
            if (data == null) {
                i++
                continue
            }
            val type = data.optString("tpl_name")
            // callback may reject an item by index and tpl_name. Rejected items are neither
            // dispatched nor collected for impressions.
            if (callback != null && !callback!!.acceptTemplate(i, type)) {
                i++
                continue
            }
            dispatchData(FeedTypeConfig.feedTypeOf(type), data)
            feedList.addAll(GrHelper.parseGrDramas(data))
            i++
        }
        if (callback != null) callback!!.onListEnd()

        // Items tagged as local cached data are not added to ImpressionCache.
        if (isLocal != 1) {
            ImpressionCache.getInstance().addFeedList(tab, feedList)
        }
        // On page one, red_count is posted on EventBus in a DetailParam built with 6 whose id is
        // the tab.
        if (pageNum == 1) {
            val param = DetailParam(6)
            param.id = tab
            param.setExtra(redCount)
            EventBus.getDefault().post(param)
        }
        pageNum++

        notifyResult(hasMore, content)
    }

    /**
     * The subscribe tab gets its own empty-state string, and every other tab gets the generic one.
     */
    private val emptyMessage: String
        get() {
            var msg = BaseApplication.getInstance().getResources().getString(R.string.no_data)
            if ("subscribe" == tab) {
                msg = BaseApplication.getInstance().getResources().getString(R.string.no_trace_drama_data)
            }
            return msg
        }

    /**
     * Pull-up is logged as is and every other state as a whole-page refresh. Nothing is logged
     * when feedAction has no logProvider.
     */
    private fun reportRefreshState(state: RefreshState) {
        if (feedAction.logProvider == null) return
        if (RefreshState.PULL_UP == state) {
            PopularUbcLogger.logFeedRefresh(feedAction.logProvider, state.toStringValue())
        } else {
            PopularUbcLogger.logFeedRefresh(feedAction.logProvider, RefreshState.REFRESH_WHOLE.toStringValue())
        }
    }

    /**
     * Hooks around the item loop: onListStart before the first item, acceptTemplate for each item
     * and onListEnd after the last.
     */
    interface TabFeedCallback {
        fun onListStart()

        fun onListEnd()

        fun acceptTemplate(position: Int, tplName: String): Boolean
    }

    interface TabRefreshListener {
        fun onRetry()

        fun onTabInit()

        fun onPreLoad()
    }
}
