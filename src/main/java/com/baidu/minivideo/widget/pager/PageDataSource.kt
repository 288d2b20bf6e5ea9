/*
 * Connects a DataLoader to a linked page list and publishes changes through PageProvider. Loader
 * callbacks arrive on an anonymous listener: refreshed pages go straight into the list, while
 * prepended and appended pages wait in buffers until onHasMore with the same id splices them in
 * and notifies provider listeners. The provider works on the same list object as linearData, so
 * both always see the same pages.
 */
package com.baidu.minivideo.widget.pager

import com.baidu.minivideo.widget.pager.secondary.ContainerModel

class PageDataSource(
        val linearData: PageStore.LinkedPageStore,
        val dataLoader: DataLoader,
        var position: Int) {

    /**
     * Declared above init, so it is already set when the loader listener is installed.
     */
    val provider: PageProvider? = PageProvider(linearData.items, dataLoader)

    class PageProvider(
            data: MutableList<ViewType>,
            private val dataLoader: DataLoader) : PageModelProvider, ContainerModel.ModelListener {

        override val isLoading: Boolean
            get() = dataLoader.isLoading

        override fun addPageModel(pageModel: ViewType) {
            super.addPageModel(pageModel)
        }

        // Always appends at the end; with refresh true it reports one item at the last index, e.g.
        // going from 4 to 5 items reports onRangeInserted(4, 1).
        override fun insertPageModel(pageModel: ViewType, refresh: Boolean) {
            pageModels.add(pageModel)
            if (refresh) {
                notifyRangeInserted(pageModels.size - 1, 1)
            }
        }

        override val pageModels: MutableList<ViewType> = data

        private val listeners = ArrayList<PageModelProvider.ProviderListener>()

        override fun addListener(listener: PageModelProvider.ProviderListener) {
            listeners.add(listener)
        }

        override fun removeListener(listener: PageModelProvider.ProviderListener) {
            listeners.remove(listener)
        }

        // Removes listeners only; the page list is left as it is.
        override fun clear() {
            listeners.clear()
        }

        fun notifyInserted(position: Int, itemCount: Int) {
            listeners.forEach {
                it.onInserted(position, itemCount)
            }
        }

        fun notifyRangeInserted(startPosition: Int, insertCount: Int) {
            listeners.forEach {
                it.onRangeInserted(startPosition, insertCount)
            }
        }

        fun notifyRefreshed() {
            listeners.forEach {
                it.onRefreshed()
            }
        }

        fun notifyError(code: Int, message: String) {
            listeners.forEach {
                it.onError(code, message)
            }
        }

        override fun loadNext() {
            dataLoader.loadNext()
        }

        override fun loadPrevious() {
            dataLoader.loadPrevious()
        }
    }

    init {
        dataLoader.setListener(object : DataLoader.Listener {

            // Buffers are emptied only by onCompleted, so onHasMore must come first for the same
            // id: if onCompleted runs first the batch is lost, and without onCompleted the next
            // onHasMore adds the same pages again.
            private val prependPages = ArrayList<ViewType>()
            private val appendPages = ArrayList<ViewType>()

            override fun onCompleted(id: Int) {
                when (id) {
                    DataLoader.TYPE_PREPEND -> {
                        prependPages.clear()
                    }
                    DataLoader.TYPE_APPEND -> {
                        appendPages.clear()
                    }
                }
            }

            // Null models are ignored, and ids outside the three types match no branch.
            override fun onPageAdded(id: Int, hasMore: Int, pageModel: ViewType?) {
                pageModel?.apply {
                    when (id) {
                        DataLoader.TYPE_REFRESH -> {
                            linearData.items.add(pageModel)
                        }
                        DataLoader.TYPE_PREPEND -> {
                            prependPages.add(pageModel)
                        }
                        DataLoader.TYPE_APPEND -> {
                            appendPages.add(pageModel)
                        }
                    }
                }
            }

            override fun onHasMore(id: Int, hasMore: Boolean) {
                when (id) {
                    DataLoader.TYPE_APPEND -> {
                        if (appendPages.size <= 0) {
                            return;
                        }
                        // Example: 5 items plus 3 buffered pages gives 8 items and
                        // onRangeInserted(5, 3).
                        val oldSize = linearData.items.size
                        linearData.items.addAll(appendPages)
                        provider?.notifyRangeInserted(oldSize, appendPages.size)
                    }
                    DataLoader.TYPE_PREPEND -> {
                        if (prependPages.size == 0) {
                            return
                        }
                        // The buffer's order is kept at the head, so two prepended pages take
                        // indices 0 and 1 and the existing pages shift by two.
                        linearData.items.addAll(0, prependPages)
                        provider?.notifyInserted(0, prependPages.size)
                    }
                    DataLoader.TYPE_REFRESH -> {

                        // Refresh pages were already added one by one in onPageAdded, so only the
                        // empty check and the refresh notice remain here.
                        if (linearData.count == 0) {
                            throw Exception("initialize之后没有数据");
                        }
                        provider?.notifyRefreshed()
                    }
                }
            }

            override fun onMessage(type: Int, message: String, errCode: Int) {
            }

            override fun onError(id: Int, message: String) {
                provider?.notifyError(id, message);
            }

            // Same as the refresh case of onHasMore: throws if the list is empty, otherwise tells
            // listeners to reload everything.
            override fun onFinished(refreshed: Boolean, hasMore: Boolean) {
                if (linearData.count == 0) {
                    throw Exception("initialize之后没有数据");
                }
                provider?.notifyRefreshed()
            }
        })
    }

    /**
     * The loader keeps the listener installed in init.
     */
    fun destroy() {
        provider?.clear()
    }
}
