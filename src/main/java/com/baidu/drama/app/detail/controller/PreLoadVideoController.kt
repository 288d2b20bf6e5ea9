/*
 * Schedules video preloading for pages next to the current selection in a cross pager whose pages
 * are container models. Non-dragging binds record the selected position and page index and
 * register this controller with the holder. When the holder calls onAction, preloadAround requests
 * neighbouring videos through PreloadScheduler. Queued requests are deduplicated by video id and
 * numbered by preloadCount. preloadPending decides whether later holder binds queue their own
 * videos.
 */
package com.baidu.drama.app.detail.controller

import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.util.DetailUtils
import com.baidu.drama.app.detail.page.VideoDetailHolder
import com.baidu.hao123.framework.utils.LogUtils
import com.baidu.minivideo.player.foundation.preload.PreloadConfig
import com.baidu.minivideo.player.foundation.preload.PreloadItem
import com.baidu.minivideo.player.foundation.preload.PreloadScheduler
import com.baidu.minivideo.widget.pager.CrossPagerContainer
import com.baidu.minivideo.widget.pager.DefaultPageCallback
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.PageStore
import com.baidu.minivideo.widget.pager.ViewType
import com.baidu.minivideo.widget.pager.PagerState.ScrollInfo
import com.baidu.minivideo.widget.pager.secondary.ContainerModel

class PreLoadVideoController(private val crossPagerContainer: CrossPagerContainer) : DefaultPageCallback(), ActionListener {
    /**
     * Both selections stay -1 until the first non-dragging bind.
     */
    private var selectedPosition = -1
    private var selectedPageIndex = -1
    /**
     * Starts true, so holder binds queue nothing until the first onAction has set it.
     */
    private var preloadPending = true
    /**
     * Holds video ids from DetailUtils.getVideoId for queued requests only.
     */
    private val preloadedUrls: MutableList<String> = ArrayList()
    /**
     * Pre-incremented for each queued item, so the first queued item carries 1.
     */
    private var preloadCount = 0
    override fun bindPageWithState(position: Int, pageIndex: Int, selectedInfo: ScrollInfo, containerModel: ContainerModel, holder: PageHolder, pageModel: ViewType?) {
        if (selectedInfo.isDragging) {
            return
        }
        this.selectedPosition = position
        this.selectedPageIndex = pageIndex
        if (holder is VideoDetailHolder) {
            holder.setVideoStateController(this)
        }
    }

    override fun onAction() {
        preloadAround(selectedPosition, selectedPageIndex)
    }

    override fun bindPageItem(holder: PageHolder, pageModel: ViewType) {
        if (holder is VideoDetailHolder) {
            // While pending, binding a holder does not preload its video.
            if (preloadPending) {
                return
            }
            if (pageModel is EpisodeDetail) {
                val videoId = DetailUtils.getVideoId(pageModel) ?: return
                if (preloadVideo(videoId, DetailUtils.getVideoDuration(pageModel))) {
                    LogUtils.d("PreLoadVideoController", "onHolderBind preloadVideo : $preloadCount")
                }
            }
        }
    }

    /**
     * Page indexes 0 and below fall back to the container's pending selection. For example,
     * pageIndex 1 gives prev 0, which uses the container's index, and the next container's index
     * 0 does the same.
     */
    private fun preloadAround(position: Int, pageIndex: Int) {
        // For position 2 and pageIndex 3: the next container at position 3 uses index 0, and
        // within position 2 the pages are prev 2, next 4 and next-next 5.
        val nextPosition = position + 1
        val prevPageIndex = pageIndex - 1
        val nextPageIndex = pageIndex + 1
        val nextNextPageIndex = nextPageIndex + 1
        val config = PreloadConfig.getInstance()
        // When preloading is allowed, four immediate requests go out without deduplication;
        // otherwise only the not-Wi-Fi case queues three deduplicated requests.
        if (config.isPreloadAllowed()) {
            this.preloadPending = true
            // The list is cleared once it holds more than 20 ids, after which earlier ids can be
            // queued again.
            if (preloadedUrls.size > 20) {
                preloadedUrls.clear()
            }
            preloadCrossPage(crossPagerContainer.crossDatas, nextPosition, 0, false)
            preloadCrossPage(crossPagerContainer.crossDatas, position, prevPageIndex, false)
            preloadCrossPage(crossPagerContainer.crossDatas, position, nextNextPageIndex, false)
            // With queued false, preloadCrossPage always returns false, so this branch ends with
            // preloadPending false and holder binds start queuing.
            preloadPending = preloadCrossPage(crossPagerContainer.crossDatas, position, nextPageIndex, false)
        } else {
            if (config.isNotWifi()) {
                preloadCrossPage(crossPagerContainer.crossDatas, position, prevPageIndex, true)
                preloadCrossPage(crossPagerContainer.crossDatas, position, nextNextPageIndex, true)
                // Stays true only if the next page's id was newly queued; a duplicate or missing
                // item makes it false.
                preloadPending = preloadCrossPage(crossPagerContainer.crossDatas, position, nextPageIndex, true)
            }
        }
    }

    private fun preloadCrossPage(pageStore: PageStore, position: Int, pageIndex: Int, queued: Boolean): Boolean {
        var pageIndex = pageIndex
        // An out-of-range position or index, a non-container page or a non-episode item requests
        // nothing and returns false.
        if (pageStore.pages.size > position) {
            if (pageStore.pages[position] is ContainerModel) {
                val model = pageStore.pages[position] as ContainerModel
                // A page index of 0 or less falls back to the container's pending selection
                if (pageIndex <= 0) {
                    pageIndex = Math.max(model.index, 0)
                }
                if (model.linearData.count > pageIndex) {
                    val data = model.linearData.items[pageIndex]
                    if (data is EpisodeDetail) {
                        val videoId = DetailUtils.getVideoId(data) ?: return false
                        if (queued) {
                            if (preloadVideo(videoId, DetailUtils.getVideoDuration(data))) {
                                LogUtils.d("PreLoadVideoController", "onPageSelected preloadVideo : $preloadCount")
                                return true
                            }
                            return false
                        }
                        // Immediate requests are not recorded in preloadedUrls, and this path
                        // still returns false.
                        preloadVideoNow(videoId, DetailUtils.getVideoDuration(data))
                    }
                }
            }
        }
        return false
    }

    private fun preloadVideo(id: String, duration: Long): Boolean {
        // A repeated id returns false without enqueuing, so callers log only new items.
        if (preloadedUrls.contains(id)) {
            return false
        }
        PreloadScheduler.getInstance().enqueueItem(PreloadItem(++preloadCount, id, duration))
        preloadedUrls.add(id)
        return true
    }

    private fun preloadVideoNow(id: String, duration: Long): Boolean {
        // Passes 0 where queued items carry their preloadCount number.
        PreloadScheduler.getInstance().enqueueItem(PreloadItem(0, id, duration))
        return true
    }

}
