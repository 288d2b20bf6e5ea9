/*
 * Pages through the next-week timeline as a RefreshTask, following the same flow as the last-week
 * loader: pageIndex resets on refresh and initial load, and each entry is dispatched by tpl_name.
 * It differs in three ways. It checks no errno, its hasMore comes from has_more alone, and it
 * sends no layout config.
 */
package com.baidu.drama.app.dramaupdate.loader

import android.util.Pair
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dramaupdate.DramaUpdateTabs
import com.baidu.drama.app.dramaupdate.RefreshThrottle
import com.baidu.drama.app.dramaupdate.UpdateLogger
import com.baidu.drama.app.dramaupdate.tabs.RefreshCallback
import com.baidu.drama.app.feed.framework.RefreshTask
import com.baidu.hao123.framework.BaseApplication
import com.baidu.mv.drama.R
import common.network.mvideo.ApiClient
import common.network.mvideo.ApiRequest
import common.network.mvideo.ResultListener
import org.json.JSONObject

class NextWeekLoader : RefreshTask() {

    var listener: RefreshCallback? = null
    /**
     * Page number sent as pn. It is reset to 1 on refresh and initial load and incremented only
     * after a page with items.
     */
    private var pageIndex = 1
    private var logProvider: PageInfoProvider? = null

    fun setLogProvider(logProvider: PageInfoProvider?) {
        this.logProvider = logProvider
    }

    override fun onRefresh() {
        pageIndex = 1
        loadData()
    }

    override fun onLoadMore() {
        loadData()
    }

    override fun onInitialLoad() {
        pageIndex = 1
        loadData()
    }

    private fun loadData() {
        UpdateLogger.logRefresh(state, logProvider)
        val req = createRequest(pageIndex)
        val client = ApiClient.getInstance()
        client.send(req, object : ResultListener {
            override fun onSuccess(data: JSONObject) {
                RefreshThrottle.markRefreshed()
                // Completion is signalled before parsing, so the listener learns of it whatever
                // parseList then reports.
                listener?.onRefreshDone()
                try {
                    // Parses the body directly, without checking errno.
                    parseList(data)
                } catch (exception: Exception) {
                    notifyError(exception.message)
                }
            }

            override fun onFailure(exception: Exception) {
                listener?.onRefreshDone()
                notifyError(exception.message)
            }
        })
    }

    private fun parseList(response: JSONObject) {
        notifyEmpty(response)
        val data = response.optJSONObject("data")
        if (data == null) {
            if (pageIndex == 1) {
                notifyCode(noDataMessage, 0)
            } else {
                notifyResult(false, response)
            }
            return
        }

        val list = data.optJSONArray("list")
        val length = list?.length() ?: 0
        // Depends only on has_more. Since the empty-list branch returns early, a has_more of 1
        // only matters after a non-empty page.
        val hasMore = data.optInt("has_more", 0) == 1

        // notify if empty
        if (length > 0) {
            list?.let { array ->
                (0 until array.length())
                    .map { index ->
                        val json = array.getJSONObject(index)
                        val tplName = json.optString("tpl_name")
                        // A non-object entry throws here after the earlier entries were already
                        // dispatched, and onSuccess's catch reports it.
                        dispatchData(DramaUpdateTabs.find(tplName), json)
                    }
            }
        } else {
            if (pageIndex == 1) {
                notifyCode(noDataMessage, 0)
            } else {
                notifyResult(false, response)
            }
            return
        }

        // For example, a non-empty pn=1 page moves pageIndex to 2 for the next onLoadMore.
        pageIndex += 1
        notifyResult(hasMore, response)
    }

    private val noDataMessage: String
        get() = BaseApplication.getInstance().resources
            .getString(R.string.next_week_no_data)

    private fun createRequest(pageIndex: Int): ApiRequest = NextWeekRequest(pageIndex)

    /**
     * Request for the next-week path, carrying pn as its only parameter.
     */
    class NextWeekRequest(private val pageIndex: Int) : ApiRequest {
        override fun getPath(): String = "/timeline/nextweek"

        override fun getParameters(): MutableList<Pair<String, String>> {
            val params: MutableList<Pair<String, String>> = ArrayList()
            params.add(Pair.create("pn", pageIndex.toString()))
            return params
        }
    }
}
