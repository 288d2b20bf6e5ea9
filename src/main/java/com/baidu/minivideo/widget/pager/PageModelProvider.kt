/*
 * Exposes an ordered page list and its loading state to a pager, lets it ask for more pages in
 * either direction, and reports list changes to registered ProviderListeners.
 */
package com.baidu.minivideo.widget.pager

interface PageModelProvider {

    val pageModels: List<ViewType>

    val isLoading: Boolean

    interface ProviderListener {

        fun onRefreshed();

        fun onInserted(position: Int, itemCount: Int);

        fun onRangeInserted(startPosition: Int, insertCount: Int);

        fun onError(code: Int, message: String);
    }

    fun addListener(listener: ProviderListener);

    fun removeListener(listener: ProviderListener);

    fun addPageModel(pageModel: ViewType) {
        insertPageModel(pageModel, false)
    }

    fun insertPageModel(pageModel: ViewType, refresh: Boolean)

    fun loadNext();

    fun loadPrevious()
}
