/*
 * Forwards each PageAdapterBinder event to every registered binder, in the order the binders were
 * added, with the same arguments. All four binder methods follow one pattern: walk the list and
 * call each binder in turn. If the list changes during that walk, the resulting
 * ConcurrentModificationException is turned into an IllegalStateException.
 */
package com.baidu.minivideo.widget.pager.adapter

import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.PagerState.LayoutState
import com.baidu.minivideo.widget.pager.PagerState.ScrollInfo
import com.baidu.minivideo.widget.pager.ViewType
import java.util.ArrayList
import java.util.ConcurrentModificationException

class CallbackDispatcher : PageAdapterBinder {
    /**
     * This is a plain ArrayList with no synchronization. Its fail-fast iterator raises
     * ConcurrentModificationException if a binder calls addCallback while a dispatch loop is
     * running.
     */
    private val callbacks: MutableList<PageAdapterBinder> = ArrayList()
    /**
     * Duplicates are not filtered, so a binder added twice receives every event twice.
     */
    fun addCallback(callback: PageAdapterBinder) {
        callbacks.add(callback)
    }

    override fun onViewRecycled(holder: PageHolder) {
        try {
            for (callback in callbacks) {
                callback.onViewRecycled(holder)
            }
        } catch (e: ConcurrentModificationException) {
            // Binders earlier in the list have already run when this is caught, and the failure is
            // rethrown rather than swallowed.
            reportConcurrentModification(e)
        }
    }

    override fun bindPageItem(holder: PageHolder, pageModel: ViewType) {
        try {
            for (callback in callbacks) {
                callback.bindPageItem(holder, pageModel)
            }
        } catch (e: ConcurrentModificationException) {
            reportConcurrentModification(e)
        }
    }

    override fun bindPage(position: Int, scrollInfo: ScrollInfo, holder: PageHolder, pageModel: ViewType?) {
        try {
            for (callback in callbacks) {
                callback.bindPage(position, scrollInfo, holder, pageModel)
            }
        } catch (e: ConcurrentModificationException) {
            reportConcurrentModification(e)
        }
    }

    override fun bindPageState(holder: PageHolder, layoutState: LayoutState) {
        try {
            for (callback in callbacks) {
                callback.bindPageState(holder, layoutState)
            }
        } catch (e: ConcurrentModificationException) {
            reportConcurrentModification(e)
        }
    }

    /**
     * This never returns normally: it always throws, and keeps the original exception as the
     * cause.
     */
    private fun reportConcurrentModification(e: ConcurrentModificationException) {
        throw IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e)
    }
}
