/*
 * Runs one load at a time, of three kinds: initial, refresh and load-more. Each public entry point
 * sets loading and loadType and calls a subclass hook, and loadType tags every listener callback.
 * notifyError, notifyMessage and notifyHasMore clear loading before calling listeners and, after a
 * refresh, also signal RefreshListener; notifyCompleted and notifyDataLoaded leave the load
 * running.
 */
package com.baidu.minivideo.widget.pager

abstract class PageLoader {

    companion object {
        /**
         * Numbered unlike DataLoader's ids: here 0 is initialize and 1 is refresh.
         */
        const val TYPE_REFRESH = 1;
        const val TYPE_LOAD_MORE = 2;
        const val TYPE_INITIALIZE = 0;
    }

    /**
     * delegate page load events
     */
    interface Listener {

        fun onDataLoaded(data: Any?)

        fun onHasMore(type: Int, canLoadMore: Boolean)

        fun onMessage(type: Int, message: String, count: Int)

        fun onCompleted(type: Int)

        fun onError(type: Int, message: String)
    }

    /**
     * 刷新类型的加载结束时通知
     */
    interface RefreshListener {
        fun onRefreshFinished()

    }

    private var loading = false

    private var loadType = TYPE_INITIALIZE

    val isLoading: Boolean
        get() = loading

    private var listener: Listener? = null

    private var refreshListener: RefreshListener? = null

    protected abstract fun onLoadRefresh(options: Any?)

    protected abstract fun onLoadInitial()

    protected abstract fun onLoadMoreData()

    abstract fun getSecondaryDataLoaderFactory(): PageFactory

    /**
     * Unlike DataLoader.startOnce, this can run again once the previous load has ended.
     */
    fun initialize() {
        if (loading) {
            return
        }
        loading = true
        loadType = TYPE_INITIALIZE
        onLoadInitial()
    }

    fun loadMore() {
        if (loading) {
            return
        }
        loading = true
        loadType = TYPE_LOAD_MORE
        onLoadMoreData()
    }

    fun refresh() {
        refreshWith(null)
    }

    /**
     * A call made while any load is running is dropped, options included, not queued.
     */
    fun refreshWith(options: Any?) {
        if (loading) {
            return
        }
        loading = true
        loadType = TYPE_REFRESH
        onLoadRefresh(options)
    }

    fun setListener(newListener: Listener?) {
        listener = newListener
    }

    fun setRefreshListener(newListener: RefreshListener?) {
        refreshListener = newListener
    }

    protected fun notifyCompleted() {
        listener?.onCompleted(loadType)
    }

    protected fun notifyDataLoaded(data: Any?) {
        listener?.onDataLoaded(data)
    }

    protected fun notifyError(error: String) {
        // Cleared before the listener runs, so the listener may start the next load at once.
        loading = false
        listener?.onError(loadType, error)

        if (loadType == TYPE_REFRESH) {
            refreshListener?.onRefreshFinished()
        }
    }

    protected fun notifyMessage(text: String) {
        loading = false
        listener?.onMessage(loadType, text, 0)

        if (loadType == TYPE_REFRESH) {
            refreshListener?.onRefreshFinished()
        }
    }


    protected fun notifyHasMore(hasMore: Boolean) {
        loading = false
        listener?.onHasMore(loadType, hasMore)

        if (loadType == TYPE_REFRESH) {
            refreshListener?.onRefreshFinished()
        }

    }

    /**
     * Ends the current load without notifying any listener, RefreshListener included.
     */
    protected fun resetLoading() {
        loading = false
    }
}
