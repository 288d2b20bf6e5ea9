/*
 * Pages through the last-week timeline as a RefreshTask. Refresh and initial load reset pageIndex
 * to 1, while load-more keeps it. Each load sends a LastWeekRequest whose pn is pageIndex. A
 * successful response must carry errno 0; then each list entry is dispatched by its tpl_name
 * through DramaUpdateTabs.find, and pageIndex advances only after a non-empty page. A missing or
 * empty list reports the no-data message on page 1 and a result with no more pages on later pages.
 */
package com.baidu.drama.app.dramaupdate.loader

import android.util.Pair
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dramaupdate.RefreshThrottle
import com.baidu.drama.app.dramaupdate.UpdateLogger
import com.baidu.drama.app.dramaupdate.DramaUpdateTabs
import com.baidu.drama.app.dramaupdate.tabs.RefreshCallback
import com.baidu.drama.app.feed.framework.FeedLayoutConfig
import com.baidu.drama.app.feed.framework.RefreshTask
import com.baidu.hao123.framework.BaseApplication
import com.baidu.mv.drama.R
import common.network.mvideo.ApiClient
import common.network.mvideo.ApiRequest
import common.network.mvideo.ResultListener
import org.json.JSONObject

class LastWeekLoader : RefreshTask() {

    var listener: RefreshCallback? = null
    /**
     * Page number sent as pn. It starts at 1 and grows only in parseList after a page that had
     * items.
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
                // Only the success path marks the throttle; a network failure leaves it untouched.
                RefreshThrottle.markRefreshed()
                // The listener hears completion before parsing, so it is told even when parsing
                // then reports an error.
                listener?.onRefreshDone()
                // Keeps parse exceptions from escaping the network callback by turning them into
                // notifyError.
                try {
                    parseResponse(data)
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

    private fun parseResponse(response: JSONObject) {
        notifyEmpty(response)
        try {
            // getInt throws when errno is missing or not numeric, and the catch below reports that
            // as an error.
            val errno = response.getInt("errno")
            if (errno == 0) {
                parseList(response)
            } else {
                notifyError("errno != 0")
            }
        } catch (exception: Exception) {
            notifyError(exception.message)
        }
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
        // Needs both has_more equal to 1 and a non-empty list. For example, has_more 1 with an
        // empty list gives false.
        val hasMore = data.optInt("has_more", 0) == 1 && (list?.length() ?: 0) > 0

        // notify if empty
        if ((list?.length() ?: 0) > 0) {
            // Only when refreshType is 0 is the three_rom layout config sent ahead of the items.
            if (refreshType == 0) {
                notifyEntity(FeedLayoutConfig.create("three_rom"))
            }

            // map is used only to iterate, and its result is dropped. A non-object entry makes
            // getJSONObject throw after the earlier entries were dispatched.
            list?.let { array ->
                (0 until array.length())
                    .map { index ->
                        val json = array.getJSONObject(index)
                        val tplName = json.optString("tpl_name")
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

        // After page 1 yields items, pageIndex becomes 2, so the next onLoadMore requests pn=2.
        pageIndex += 1
        notifyResult(hasMore, response)
    }

    /**
     * Looked up from application resources on every access.
     */
    private val noDataMessage: String
        get() = BaseApplication.getInstance().resources
            .getString(R.string.last_week_no_data)

    private fun createRequest(pageIndex: Int): ApiRequest = LastWeekRequest(pageIndex)

    /**
     * Request for the last-week path, carrying pn as its only parameter.
     */
    class LastWeekRequest(private val pageIndex: Int) : ApiRequest {
        override fun getPath(): String = "/timeline/lastweek"

        override fun getParameters(): MutableList<Pair<String, String>> {
            val params: MutableList<Pair<String, String>> = ArrayList()
            params.add(Pair.create("pn", pageIndex.toString()))
            return params
        }
    }
}
