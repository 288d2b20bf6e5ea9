/*
 * Reads three values from a CrossPagerContainer on every access, without caching, so each read
 * returns the container's current values.
 */
package com.baidu.minivideo.widget.pager

import android.util.SparseArray

class PagerContainerAccessor(
        private val container: CrossPagerContainer) {

    val secondaryDataLoaderFactory: PageFactory?
        get() = container.secondaryDataLoaderFactory

    val secondaryContainerLifecycleObserver: SecondaryPageListener?
        get() = container.secondaryContainerLifecycleObserver

    val pageTemplates: SparseArray<PageHolderFactory>
        get() = container.pageTemplateRegistry
}
