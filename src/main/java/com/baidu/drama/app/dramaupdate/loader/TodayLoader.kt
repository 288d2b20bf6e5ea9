/*
 * Loads today's update timeline in a single request with no paging. refresh is skipped while
 * isLoading is set; otherwise it logs and sends a TodayRequest. The callback parses the tab list,
 * default tab id, timeline groups, time_now and auto_refresh_time into an UpdateState tagged with
 * the triggering refreshType, then passes it to the listener. isLoading is cleared in
 * notifySuccess and notifyFailure, after the listener has been called.
 */
package com.baidu.drama.app.dramaupdate.loader

import android.util.Pair
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.dramaupdate.UpdateLogger
import com.baidu.drama.app.dramaupdate.model.UpdateGroup
import com.baidu.drama.app.dramaupdate.model.UpdateState
import com.baidu.drama.app.feed.framework.RefreshState
import com.baidu.drama.app.popular.entity.TabInfo
import common.network.mvideo.ApiClient
import common.network.mvideo.ApiRequest
import common.network.mvideo.ResultListener
import org.json.JSONObject

class TodayLoader(val listener: TodayLoaderListener?, private val logProvider: PageInfoProvider?) {
    /**
     * While this is true, refresh returns at once, so overlapping refreshes are dropped rather
     * than queued.
     */
    var isLoading = false

    fun refresh(refreshType: RefreshState) {
        if (isLoading) {
            return
        }
        isLoading = true
        UpdateLogger.logRefresh(refreshType, logProvider)
        val req = createRequest()
        val client = ApiClient.getInstance()
        client.send(req, createCallback(refreshType))
    }

    private fun createRequest(): ApiRequest = TodayRequest()

    /**
     * refreshType is captured here so that the UpdateState records what started this load.
     */
    private fun createCallback(refreshType: RefreshState) = object : ResultListener {
        override fun onSuccess(data: JSONObject?) {
            if (data != null) {
                try {
                    val dataSource = data.optJSONObject("data")
                    val tabSource = dataSource?.optJSONObject("update_timeline_tab")
                    val defaultTabId = tabSource?.optString("default_tab_id")
                    val tabListSource = tabSource?.optJSONArray("tab_list")
                    // A missing or empty tab_list gives null rather than an empty list. Entries
                    // that parse to null are skipped.
                    val tabList = if (tabListSource == null || tabListSource.length() == 0) null else {
                        val tabs: MutableList<TabInfo> = ArrayList()
                        for (i in 0 until tabListSource.length()) {
                            val tabInfo = tabListSource.getJSONObject(i)
                            val info: TabInfo? = TabInfo.CREATOR.parseTabInfo(tabInfo)
                            info?.let { tabs.add(it) }
                        }
                        tabs
                    }

                    val timelineSource = dataSource?.optJSONArray("timeline")
                    // Same rule for timeline: missing or empty gives null, and groups that parse
                    // to null are skipped.
                    val updateGroupList = timelineSource?.let {
                        if (it.length() == 0) null else {
                            val groupList: MutableList<UpdateGroup> = ArrayList()
                            for (i in 0 until it.length()) {
                                val momentInfo = it.getJSONObject(i)
                                val group: UpdateGroup? = UpdateGroup.parse(momentInfo)
                                group?.let { groupList.add(it) }
                            }
                            groupList
                        }
                    }

                    val timeNow = dataSource?.optLong("time_now") ?: 0L
                    // optInt returns 0 for a missing key, so 30 applies only when the data object
                    // itself is absent.
                    val autoRefreshTime = dataSource?.optInt("auto_refresh_time") ?: 30
                    val state = UpdateState(timeNow, autoRefreshTime,
                        tabList,  defaultTabId, updateGroupList, refreshType)
                    notifySuccess(state)
                } catch (exception: Exception) {
                    notifyFailure()
                }
            }
        }

        override fun onFailure(exception: Exception?) {
            notifyFailure()
        }

        private fun notifyFailure() {
            // Because the listener runs before isLoading is cleared, a refresh started from inside
            // this callback is ignored.
            listener?.onLoadFailed()
            isLoading = false
        }

        private fun notifySuccess(state: UpdateState) {
            // As in notifyFailure, the flag is cleared only after the listener returns.
            listener?.onLoadSucceeded(state)
            isLoading = false
        }
    }

    class TodayRequest : ApiRequest {
        override fun getPath(): String = "timeline/today"

        override fun getParameters(): MutableList<Pair<String, String>> = ArrayList()
    }

    /**
     * Receives either the parsed UpdateState or a failure signal for each refresh that reaches the
     * network.
     */
    interface TodayLoaderListener {
        fun onLoadSucceeded(state: UpdateState)
        fun onLoadFailed()
    }
}
