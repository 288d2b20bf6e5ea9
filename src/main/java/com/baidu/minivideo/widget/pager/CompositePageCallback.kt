/*
 * Passes each PageBinder call to every registered observer, in the order they were added, with the
 * arguments unchanged. Observers sit in a plain ArrayList, so adding one while a dispatch is
 * running makes the loop's iterator throw ConcurrentModificationException. Each dispatch method
 * catches that and rethrows it as an IllegalStateException that keeps it as the cause.
 */
package com.baidu.minivideo.widget.pager

import com.baidu.minivideo.widget.pager.secondary.ContainerModel
import java.util.ConcurrentModificationException

class CompositePageCallback : PageBinder {

    /**
     * Duplicates are kept, so an observer added twice is called twice per dispatch.
     */
    private val observers: MutableList<PageBinder> = ArrayList()

    /**
     * Not guarded against being called during a dispatch; see reportConcurrentModification.
     */
    fun addObserver(lifecycleObserver: PageBinder) {
        observers.add(lifecycleObserver)
    }

    override fun onViewRecycled(holder: PageHolder) {
        try {
            // An observer that throws ends the loop, so later observers miss this call; only
            // ConcurrentModificationException is caught.
            for (item in observers) {
                item.onViewRecycled(holder)
            }
        } catch (e: ConcurrentModificationException) {
            reportConcurrentModification(e)
        }
    }

    override fun bindPageItem(holder: PageHolder, pageModel: ViewType) {
        try {
            for (item in observers) {
                item.bindPageItem(holder, pageModel)
            }
        } catch (e: ConcurrentModificationException) {
            reportConcurrentModification(e)
        }
    }

    override fun onBindItemWithPayloads(holder: PageHolder, pageModel: ViewType, payloads: List<Any>) {
        try {
            for (item in observers) {
                item.onBindItemWithPayloads(holder, pageModel, payloads)
            }
        } catch (e: ConcurrentModificationException) {
            reportConcurrentModification(e)
        }
    }

    override fun bindPageWithState(pageIndex: Int, pageCount: Int, selectedInfo: PagerState.ScrollInfo,
                                   containerModel: ContainerModel, pageHolder: PageHolder,
                                   pageModel: ViewType?) {
        try {
            for (item in observers) {
                item.bindPageWithState(pageIndex, pageCount, selectedInfo, containerModel, pageHolder, pageModel)
            }
        } catch (e: ConcurrentModificationException) {
            reportConcurrentModification(e)
        }
    }

    override fun bindPageState(holder: PageHolder, switchInfo: PagerState.LayoutState) {
        try {
            for (item in observers) {
                item.bindPageState(holder, switchInfo)
            }
        } catch (e: ConcurrentModificationException) {
            reportConcurrentModification(e)
        }
    }

    /**
     * Always throws, so a dispatch never goes on past a list change: the remaining observers for
     * that call are skipped and the exception reaches the caller.
     */
    private fun reportConcurrentModification(e: ConcurrentModificationException) {
        throw IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e)
    }
}
