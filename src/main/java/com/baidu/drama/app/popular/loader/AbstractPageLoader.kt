/*
 * Pages JSON results from an ApiClient request built by subclasses, tracking a 1-based page number
 * and a busy flag. initialize and refresh reset to page one and loadMore continues, each setting a
 * mode before calling requestData, which ignores calls while a load is in flight. A response with
 * errno 0 passes its "data" object and the mode to the LoaderListener and advances the page. Any
 * other errno, a transport failure or an exception reports onFailed with the same mode.
 */
package com.baidu.drama.app.popular.loader

import com.baidu.drama.app.feed.framework.RefreshState
import com.baidu.drama.app.popular.ubc.PopularUbcLogger
import common.network.mvideo.ApiClient
import common.network.mvideo.ApiRequest
import common.network.mvideo.ResultListener
import org.json.JSONObject

abstract class AbstractPageLoader(private val loaderListener: LoaderListener, val pageSize: Int) {
    private val seenIds: HashSet<String>
    var pageNum = 1
        private set
    /**
     * Mode reported back to LoaderListener: one of the MODE_ constants, set by whichever entry
     * method started the current load.
     */
    private var loadMode: Int = 0

    /**
     * 是否正在加载
     */
    var isLoading: Boolean = false
        /**
         * Subclasses set it while serving a load from another source, so requestData and the entry
         * methods ignore calls meanwhile.
         */
        protected set

    /**
     * 加载状态
     */
    var refreshState: RefreshState? = null

    init {
        seenIds = HashSet()
    }

    /**
     * 初始化加载
     */
    open fun initialize() {
        if (isLoading) {
            return
        }
        loadMode = MODE_INIT
        pageNum = DEFAULT_PAGE_NUM
        seenIds.clear()
        requestData()
    }

    /**
     * 加载更多
     */
    fun loadMore() {
        if (isLoading) {
            return
        }
        loadMode = MODE_LOAD_MORE
        requestData()
    }

    /**
     * 刷新
     */
    fun refresh() {
        if (isLoading) {
            return
        }
        loadMode = MODE_REFRESH
        pageNum = DEFAULT_PAGE_NUM
        seenIds.clear()
        requestData()
    }

    /**
     * Sends one request for the current pageNum. A null request from createRequest leaves
     * isLoading false and notifies no listener.
     */
    open fun requestData() {
        if (isLoading) {
            return
        }
        val request = createRequest(pageNum, pageSize)
        if (request != null) {
            isLoading = true
            ApiClient.getInstance().send(request, object : ResultListener {
                override fun onSuccess(content: JSONObject) {
                    handleResponse(content)
                }

                override fun onFailure(exception: Exception) {
                    onLoadFailed(exception.message)
                }
            })
        }
    }

    /**
     * 创建请求
     */
    abstract fun createRequest(page: Int, limit: Int): ApiRequest?

    /**
     * 处理数据
     */
    protected open fun handleResponse(content: JSONObject) {
        try {
            PopularUbcLogger.endSlot("data_return")
            val errno = content.optInt("errno", -1)
            if (errno == 0) {
                val data = content.optJSONObject("data")
                onDataLoaded(data)
                // The page advances only after the listener has received the data, so a failed
                // page is requested again on the next loadMore.
                pageNum++
            } else {
                onLoadFailed("errno != 0")
            }
            PopularUbcLogger.endSlot("parsing_finish")
        } catch (e: Exception) {
            onLoadFailed(e.message)
        }

    }

    /**
     * isLoading is cleared only after the listener returns, so a load started from inside the
     * callback is dropped.
     */
    protected fun onDataLoaded(data: JSONObject) {
        loaderListener.onDataReceived(loadMode, data)
        isLoading = false
    }

    protected fun onLoadFailed(errorMessage: String?) {
        loaderListener.onFailed(loadMode, errorMessage)
        isLoading = false
    }

    interface LoaderListener {
        fun onDataReceived(refreshMode: Int, response: JSONObject)

        fun onFailed(refreshMode: Int, errorMessage: String?)
    }

    companion object {
        private const val DEFAULT_PAGE_NUM = 1

        private const val MODE_INIT = 0
        private const val MODE_REFRESH = 1 // refresh all data
        private const val MODE_LOAD_MORE = 2 // append data
    }
}
