/*
 * Loads pages of a user's dynamics for a refreshable feed and hands each item to the framework by
 * template type. Refresh, initial load and load-more all call requestPage, which sends a request
 * built from uk and the current cursor. A successful response is checked for errno and then
 * parsed; items are dispatched, paging state advances, and the next cursor is saved. An empty
 * first page shows a tab-specific or default empty message, and a later empty page ends paging.
 */
package com.baidu.drama.app.dynamics.feed

import android.text.TextUtils
import com.baidu.drama.app.dynamics.data.DynamicListProvider
import com.baidu.drama.app.dynamics.config.DynamicConfig
import com.baidu.drama.app.dynamics.itemtype.DynamicTypeList
import com.baidu.drama.app.feed.framework.RefreshTask
import com.baidu.drama.app.my.entity.TabConfigInfo
import com.baidu.hao123.framework.BaseApplication
import com.baidu.mv.drama.R
import common.network.mvideo.ApiClient
import common.network.mvideo.ResultListener
import org.json.JSONObject

class DynamicFeed(private val uk: String?, private val isSelf: Boolean, private val tabConfig: TabConfigInfo?) : RefreshTask() {

    companion object {
        private const val PAGE_SIZE = 10
        /**
         * This is a companion var, so its value is shared by every DynamicFeed instance.
         */
        private var initialPage = 1
    }

    private var pageIndex = initialPage
    /**
     * The empty cursor asks for the first page; it is replaced by the server's cursor after each
     * non-empty page.
     */
    private var cursor: String = ""

    override fun onLoadMore() {
        requestPage()
    }

    override fun onRefresh() {
        pageIndex = initialPage
        cursor = ""
        requestPage()
    }

    /**
     * Unlike onRefresh, this leaves cursor unchanged, so a later initial load continues from the
     * last cursor this instance stored.
     */
    override fun onInitialLoad() {
        pageIndex = initialPage
        requestPage()
    }

    private fun requestPage() {
        // Paging is driven only by the cursor; pageIndex serves only to tell the first page from
        // later ones.
        val request = DynamicListProvider.createRequest(uk, cursor)
        ApiClient.getInstance().send(request, object : ResultListener {
            override fun onSuccess(response: JSONObject) {
                try {
                    handleResponse(response)
                } catch (e: Exception) {
                    // Exceptions thrown while parsing a successful response are reported as errors
                    // instead of escaping the callback.
                    notifyError(e.message)
                }

            }

            override fun onFailure(exception: Exception) {
                notifyError(exception.message)
            }
        })
    }

    private fun handleResponse(response: JSONObject) {
        // notifyEmpty runs before errno is checked, so it sees error responses as well.
        notifyEmpty(response)
        try {
            // getInt throws when errno is missing, and the catch below reports that as an error.
            val errno = response.getInt("errno")
            if (errno == 0) {
                parseDataList(response)
            } else {
                notifyError("errno != 0")
            }
        } catch (e: Exception) {
            notifyError(e.message)
        }
    }


    private fun parseDataList(response: JSONObject) {
        notifyEmpty(response)
        val data = response.optJSONObject("data")
        if (data == null) {
            // A first page with no data shows the empty message with code 0, and a later page
            // reports that there is no more.
            if (pageIndex == initialPage) {
                notifyCode(getEmptyText(), 0)
            } else {
                notifyResult(false, response)
            }
            return
        }
        val userInfo = data.optJSONObject("user_info")

        val list = data.optJSONArray("list")
        // Paging continues only when the server sets has_more to 1 and this page also has items.
        val hasMore = data.optInt("has_more", 0) == 1 && list.length() > 0

        val nextCursor = data.optString("cursor")
        if (list.length() > 0) {
            for (a in  0 until list.length()){
                val itemJson = list.getJSONObject(a)
                if (itemJson != null) {
                    // Every item carries the page's shared user info
                    userInfo?.let { itemJson.put("user_info", userInfo) }

                    val tpl_name = itemJson.optString("tpl_name")
                    // The template name picks the item type that the item is dispatched under.
                    dispatchData(DynamicTypeList.getTypeId(tpl_name), itemJson)
                }
            }

            // pageIndex moves past initialPage here, so a later empty response is treated as the
            // end of the list, not as an empty feed.
            pageIndex++

            notifyResult(hasMore, response)

            // The cursor advances only after a non-empty page, and it is saved for this uk.
            cursor = nextCursor
            DynamicConfig.saveUpdateCursor(uk, cursor)

        } else {
            if (pageIndex == initialPage) {
                notifyCode(getEmptyText(), 0)
            } else {
                notifyResult(false, response)
            }
        }
    }

    /**
     * Configured tab text takes precedence; otherwise the message depends on whether the feed
     * shows the viewer's own dynamics.
     */
    private fun getEmptyText(): String? {
        var text = tabConfig?.text
        if (TextUtils.isEmpty(text)) {
            text = if (isSelf) {
                BaseApplication.getInstance().resources.getString(R.string.dynamic_tab_empty_self)
            } else {
                BaseApplication.getInstance().resources.getString(R.string.dynamic_tab_empty_other)
            }
        }

        return text
    }
}
