/*
 * Loads pages in both directions, one request at a time. Callers ask for the first, next or
 * previous batch; a subclass fetches it and reports back through the protected notify methods,
 * which forward to the Listener. The loading flag is set before each subclass hook runs and is
 * cleared only by notifyError, notifyMessage, notifyHasMore or notifyFinished, so every load must
 * end with one of these.
 */
package com.baidu.minivideo.widget.pager

import org.json.JSONObject

abstract class DataLoader(private val dataTag: ValueHolder?){

    companion object {
        /**
         * These ids tag which kind of load a callback belongs to; PageDataSource uses them to
         * route pages.
         */
        const val TYPE_REFRESH = 0
        const val TYPE_PREPEND = 1
        const val TYPE_APPEND = 2
    }

    /**
     * delegate page load events
     */
    interface Listener {

        fun onHasMore(id: Int, hasMore: Boolean)

        fun onPageAdded(id: Int, hasMore: Int, pageModel: ViewType?)

        fun onMessage(type: Int, message: String, errCode: Int)

        fun onCompleted(id: Int)

        fun onError(id: Int, message: String)

        fun onFinished(refreshed: Boolean, hasMore: Boolean)
    }

    private var listener: Listener? = null

    /**
     * Once startOnce sets it, nothing resets it, so the first load runs at most once per instance.
     */
    private var started = false

    private var loading: Boolean = false

    abstract fun canLoadNext(): Boolean

    abstract fun canLoadPrevious(): Boolean

    val isLoading: Boolean
        get() = loading

    fun setListener(newListener: Listener?) {
        listener = newListener
    }

    protected abstract fun onLoadFirst()

    protected abstract fun onLoadPrevious()

    protected abstract fun onLoadNext()

    protected abstract fun onInitialize()

    fun initialize() {
        onInitialize()
    }

    /**
     * Does not check canLoadNext or canLoadPrevious.
     */
    fun startOnce() {
        if (!loading && !started) {
            started = true
            loading = true
            onLoadFirst()
        }
    }

    fun loadNext() {
        if (loading) {
            return
        }

        if (!canLoadNext()) {
            return; //需要子类定义
        }
        loading = true
        onLoadNext()
    }

    fun loadPrevious() {
        if (loading) {
            return
        }

        if (!canLoadPrevious()) {
            return; //需要子类定义
        }
        loading = true
        onLoadPrevious()
    }

    protected fun notifyCompleted(id: Int, result: JSONObject?) {
        listener?.onCompleted(id)
    }

    /**
     * Leaves loading set, so a subclass may call this once per page before its final notify.
     */
    protected fun notifyPageAdded(id: Int, hasMore: Int, pageModel: ViewType?) {
        listener?.onPageAdded(id, hasMore, pageModel)
    }

    protected fun notifyError(id: Int, error: String) {
        listener?.onError(id, error)
        loading = false
    }

    protected fun notifyMessage(id: Int, text: String) {
        listener?.onMessage(id, text, 0)
        loading = false
    }

    /**
     * The listener runs before loading is cleared, so a loadNext or loadPrevious started from
     * inside the callback is ignored.
     */
    protected fun notifyHasMore(type: Int, hasMore: Boolean) {
        listener?.onHasMore(type, hasMore)
        loading = false
    }

    protected fun notifyFinished(refreshed: Boolean, hasMore: Boolean) {
        listener?.onFinished(refreshed, hasMore)
        loading = false
    }

}
