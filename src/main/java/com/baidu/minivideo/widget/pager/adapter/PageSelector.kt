/*
 * Tracks which page of a PageContainer is selected and passes selection changes to the page
 * holders and to an optional PageAdapterBinder. At construction it registers as the adapter's
 * listener, so holder creation and binding are also forwarded to the binder. On each selection it
 * first sends the outgoing holder a LayoutState, then looks up the new holder and sends it a
 * ScrollInfo. If RecyclerView has no holder for that position yet, it posts one delayed retry.
 * selectedHolder and pendingRetry carry state between these steps.
 */
package com.baidu.minivideo.widget.pager.adapter

import android.view.ViewGroup
import com.baidu.minivideo.widget.container.PageContainer
import com.baidu.minivideo.widget.pager.PageDirectionListener
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.PagerState.LayoutState
import com.baidu.minivideo.widget.pager.PagerState.ScrollInfo
import com.baidu.minivideo.widget.pager.ViewType
import com.baidu.minivideo.widget.pager.adapter.PageAdapter.PageAdapterListener

class PageSelector(private val pageContainer: PageContainer, private val pageAdapter: PageAdapter<*>) : PageDirectionListener(pageContainer.orientation), PageAdapterListener {
    /**
     * This is a single binder slot: setting a new binder replaces the old one, and null turns
     * forwarding off.
     */
    private var callback: PageAdapterBinder? = null
    private var selectedHolder: PageHolder? = null
    private var pendingRetry: Runnable? = null

    fun setCallback(callback: PageAdapterBinder?) {
        this.callback = callback
    }

    override fun onCreate(holder: PageHolder, parent: ViewGroup, viewType: Int) {
        if (callback != null) {
            callback!!.onViewRecycled(holder)
        }
    }

    override fun onBind(holder: PageHolder, position: Int, pageModel: ViewType) {
        if (callback != null) {
            callback!!.bindPageItem(holder, pageModel)
        }
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // Cancels a retry left from an earlier selection, so it cannot select a stale position
        // after this one.
        pendingRetry?.let { pageContainer.removeCallbacks(it) }
        pendingRetry = null
        // Captured before endSwipe() is called, so both state objects carry the values from the
        // gesture that led to this selection.
        val settling = isSwiping
        val transitionType = transitionType
        endSwipe()
        // selectedHolder still points at the previously selected page here. It is null on the
        // first selection or when the last lookup failed.
        if (selectedHolder != null) {
            val layoutState = LayoutState()
            layoutState.setEnabled(settling)
            layoutState.orientation = pageContainer.orientation
            layoutState.setTransitionType(transitionType)
            selectedHolder!!.onSwitched(layoutState)
            if (callback != null) {
                callback!!.bindPageState(selectedHolder!!, layoutState)
            }
        }
        val scrollInfo = ScrollInfo()
        scrollInfo.orientation = pageContainer.orientation
        scrollInfo.setTransitionType(transitionType)
        scrollInfo.setSettling(settling)
        // 页面的 holder 可能还未就绪，稍后再试一次
        if (!trySelect(position, scrollInfo)) {
            val retry = Runnable { trySelect(position, scrollInfo) }
            pendingRetry = retry
            // Only one retry is posted, 30 ms later, and its result is ignored. If the holder is
            // still missing then, selectedHolder stays null.
            pageContainer.postDelayed(retry, 30)
        }
    }

    private fun trySelect(position: Int, scrollInfo: ScrollInfo): Boolean {
        val itemView = pageContainer.recyclerView
                .findViewHolderForAdapterPosition(position)
        // findViewHolderForAdapterPosition returns null when no laid-out holder matches the
        // position, which takes the else branch and clears selectedHolder.
        selectedHolder = if (itemView is PageHolder) {
            val holder = itemView
            holder.onSelected(scrollInfo)
            if (callback != null) {
                callback!!.bindPage(position, scrollInfo, holder, pageAdapter.getItem(position))
            }
            holder
        } else {
            null
        }
        return selectedHolder != null
    }

    /**
     * Replaces any listener the adapter already had.
     */
    init {
        pageAdapter.setListener(this)
    }
}
