/*
 * Prepares video detail pages for an entry jump. Each recycled VideoDetailHolder gets the stored
 * log provider, the stored playback options and one loader shared by all holders, made once by
 * VideoDetailLoader.createLoader. Both setters should run before pages are recycled, or holders
 * get a null config and no log provider.
 */
package com.baidu.drama.app.detail.controller

import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.entity.PlaybackOptions
import com.baidu.drama.app.detail.loader.VideoDetailLoader
import com.baidu.drama.app.detail.page.VideoDetailHolder
import com.baidu.minivideo.widget.pager.DefaultPageCallback
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.PagerState
import com.baidu.minivideo.widget.pager.ViewType
import com.baidu.minivideo.widget.pager.secondary.ContainerModel

class FirstJumpListener : DefaultPageCallback() {

    private var logProvider: PageInfoProvider? = null

    private var firstJumpInfo: PlaybackOptions? = null

    private val pageFlags = VideoDetailLoader.createLoader()

    fun setLogProvider(logProvider: PageInfoProvider) {
        // Stores the result of PageInfoProvider.copyOf rather than the instance passed in.
        this.logProvider = PageInfoProvider.copyOf(logProvider)
    }

    fun setFirstJumpInfo(firstJumpInfo: PlaybackOptions) {
        this.firstJumpInfo = firstJumpInfo
    }

    override fun onViewRecycled(pageHolder: PageHolder) {
        if (pageHolder !is VideoDetailHolder) {
            return
        }
        logProvider?.let { pageHolder.setLogProvider(it) }
        // Passed even when null, since no setter call guards it.
        pageHolder.setVideoConfig(firstJumpInfo)
        pageHolder.setNodeInfoDataLoader(pageFlags)
    }

    override fun bindPageWithState(position: Int,
                                   secondary: Int,
                                   scrollInfo: PagerState.ScrollInfo,
                                   pageContainer: ContainerModel,
                                   pageHolder: PageHolder,
                                   pageModel: ViewType?) {
        if (scrollInfo.isDragging) {
            return
        }
        // Every settled bind clears isAutoNext on the options object held here. After the first
        // non-dragging bind, holders given this same object see it as false.
        firstJumpInfo?.isAutoNext = false
    }

}
