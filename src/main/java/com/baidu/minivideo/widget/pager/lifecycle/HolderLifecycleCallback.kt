/*
 * Remembers the holder most recently passed to bindPage or bindPageWithState, and forwards the
 * host's start, resume, pause, stop and destroy calls to it. Holders arriving through
 * onViewRecycled are also given the shared visibility object as their controller.
 */
package com.baidu.minivideo.widget.pager.lifecycle

import com.baidu.minivideo.widget.pager.DefaultPageCallback
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.PagerState.ScrollInfo
import com.baidu.minivideo.widget.pager.VisibilityAware
import com.baidu.minivideo.widget.pager.ViewType
import com.baidu.minivideo.widget.pager.adapter.PageAdapterBinder
import com.baidu.minivideo.widget.pager.secondary.ContainerModel

/**
 * 把生命周期事件分发给当前选中的页面
 */
class HolderLifecycleCallback(visibility: VisibilityAware) : DefaultPageCallback(), PageAdapterBinder {
    private var visibility: VisibilityAware
    /**
     * This is null until the first page binding, and every dispatch method does nothing while it
     * is null. A later binding replaces it without sending the previous holder any lifecycle
     * event.
     */
    private var currentHolder: PageHolder? = null
    override fun onViewRecycled(holder: PageHolder) {
        super.onViewRecycled(holder)
        // The base class handling runs first, then the controller is assigned.
        holder.controller = visibility
    }

    override fun bindPage(position: Int, scrollInfo: ScrollInfo, holder: PageHolder, pageModel: ViewType?) {
        currentHolder = holder
    }

    override fun bindPageWithState(position: Int, count: Int, scrollInfo: ScrollInfo, containerModel: ContainerModel, holder: PageHolder, pageModel: ViewType?) {
        currentHolder = holder
    }

    fun dispatchStart() {
        if (currentHolder != null) {
            currentHolder!!.onStart()
        }
    }

    fun dispatchResume() {
        if (currentHolder != null) {
            currentHolder!!.onResume()
        }
    }

    fun dispatchPause() {
        if (currentHolder != null) {
            currentHolder!!.onPause()
        }
    }

    fun dispatchStop() {
        if (currentHolder != null) {
            currentHolder!!.onStop()
        }
    }

    fun dispatchDestroy() {
        if (currentHolder != null) {
            currentHolder!!.onDestroy()
        }
    }

    init {
        this.visibility = visibility
    }
}
