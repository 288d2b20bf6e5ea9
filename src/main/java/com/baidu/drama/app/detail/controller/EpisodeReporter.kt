/*
 * Turns the selected detail page into a watch report and broadcasts it. bindPageWithState captures
 * the page holder, container model and a new DetailInfo for a regular episode. Paging and leaving
 * events then either refresh the play position or flush the report. Flushing sends a WatchReporter
 * record, fills the info with follow state, the sibling episodes and a progress object, and posts
 * it on the default EventBus. The pendingReport field carries all of this state between calls.
 */
package com.baidu.drama.app.detail.controller

import com.baidu.drama.app.detail.entity.DramaEpisode
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.entity.PlayProgressInfo
import com.baidu.drama.app.detail.entity.VideoType
import com.baidu.drama.app.detail.config.DetailInfo
import com.baidu.drama.app.detail.config.DetailParam
import com.baidu.drama.app.detail.page.VideoDetailHolder
import com.baidu.drama.app.detail.report.WatchReporter
import com.baidu.minivideo.widget.pager.DefaultPageCallback
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.ViewType
import com.baidu.minivideo.widget.pager.secondary.ContainerModel
import com.baidu.minivideo.widget.pager.PagerState.LayoutState
import com.baidu.minivideo.widget.pager.PagerState.ScrollInfo
import org.greenrobot.eventbus.EventBus

class EpisodeReporter : DefaultPageCallback(), PagerListener {
    /**
     * Report under construction for the currently bound episode; null means nothing is pending and
     * flushReport does nothing.
     */
    private var pendingReport: DetailInfo? = null
    private var containerModel: ContainerModel? = null
    private var pageHolder: VideoDetailHolder? = null

    override fun bindPageWithState(selected: Int, cacheMargin: Int, selectedInfo: ScrollInfo, containerModel: ContainerModel, pageHolder: PageHolder, model: ViewType?) {
        // Mid-drag binds are ignored, so the report only changes once the pager is not being
        // dragged.
        if (selectedInfo.isDragging) {
            return
        }
        val episodeInfo = model as? EpisodeDetail
        if (episodeInfo == null) {
            // Flushes whatever the previous page collected before dropping it.
            reset()
            return
        }
        if (episodeInfo.getVideoType() === VideoType.PERIPHERY) {
            // 衍生内容忽略
            reset()
            return
        }
        val holder = pageHolder as? VideoDetailHolder
        if (holder != null) {
            this.pageHolder = holder
            this.pageHolder?.setInvisibleWatchController(this)
            this.containerModel = containerModel
            // A fresh DetailInfo replaces any previous pending one; title holds the drama id and
            // subtitle the episode id.
            pendingReport = DetailInfo()
            pendingReport?.title = episodeInfo.dramaInfo?.dramaId
            pendingReport?.subtitle = episodeInfo.watchInfo?.episodeId
            pendingReport?.owner = episodeInfo.watchInfo
        }
    }

    override fun addPageListener(switchInfo: LayoutState) {
        // Only an enabled layout change with orientation 1 sends the report; every other change
        // just refreshes position and title.
        if (switchInfo.isEnabled && switchInfo.orientation == 1) {
            flushReport()
        } else {
            updateProgress()
        }
    }

    private fun reset() {
        // pageHolder is cleared before flushing, so updateProgress inside flushReport returns
        // early and the position captured earlier is what gets sent. pendingReport is cleared
        // afterwards so the same report is not sent twice.
        pageHolder = null
        flushReport()
        pendingReport = null
    }

    fun flushReport() {
        pendingReport?.let {
            updateProgress()
            sendEpisodeEvent(it)
        }
    }

    private fun updateProgress() {
        if (pageHolder == null || pendingReport == null) {
            return
        }
        // Holder position divided by 1000, then clamped below to 0.001, so a start-of-video report
        // still carries a nonzero score.
        val position = pageHolder!!.getCurrentPosition().toDouble() / 1000L
        if (position == 0.0) {
            pageHolder?.getCurrentPosition()
        }
        pendingReport?.score = Math.max(position, 0.001)
        pendingReport?.url = pageHolder!!.getVideoTitle()
    }

    private fun sendEpisodeEvent(info: DetailInfo) {
        WatchReporter.reportWatch(info.title, info.subtitle, pendingReport?.url, pendingReport?.score ?: 0.001)

        // Follow state defaults to false when no container model has been bound.
        info.followed = containerModel?.isFollowed ?: false
        val pageList = containerModel?.pageModelProvider?.pageModels
        if (pageList != null) {
            // Collects the watchInfo of every EpisodeDetail page in container order; other page
            // types are skipped and null entries are kept.
            val watchList = mutableListOf<DramaEpisode?>()
            info.items = watchList

            for (page in pageList) {
                if (page is EpisodeDetail) {
                    watchList.add(page.watchInfo)
                }
            }
        }

        val playAt = pendingReport?.score ?: 0.001
        // The play position is used only when the owner's type is 1; otherwise progress is
        // computed from 0.0.
        attachEpisodeInfo(info, if (info.owner.type == 1) playAt else 0.0)

        shareEvent(info)
    }

    private fun shareEvent(info: DetailInfo) {
        val event = DetailParam(3)
        event.setExtra(info)
        EventBus.getDefault().post(event)
    }

    private fun attachEpisodeInfo(info: DetailInfo, duration: Double) {
        val watchInfo = info.owner
        if (watchInfo != null) {
            val episodeList = info.items

            val coreInfo = watchInfo.videoInfo
            val totalDuration = coreInfo?.duration ?: 0
            val ratio = PlayProgressInfo(totalDuration)
            ratio.playAt = duration
            PlayProgressInfo.updateProgressText(ratio)
            // The episode counts as finished within 3 units of the total duration or at a 0.99
            // ratio. For example, total 120 and playAt 118 gives 121 ≥ 120, so the next episode is
            // looked up and its own stored progress is cleared.
            if (ratio.playAt + 3 >= totalDuration || ratio.progressRatio >= 0.99) {
                watchInfo.episodeOrder?.let {
                    ratio.nextWatchInfo = findNextEpisode(episodeList, it)
                    ratio.nextWatchInfo?.playProgressInfo = null
                }
            }
            watchInfo.playProgressInfo = ratio
        }
    }

    /**
     * Returns the first episode whose order is one above the given order (order 4 yields the first
     * item with order 5), or null if there is none.
     */
    private fun findNextEpisode(episodes: List<DramaEpisode>, episodeId: Int): DramaEpisode? {
        for (item in episodes) {
            if (item.episodeOrder == episodeId + 1) {
                return item
            }
        }
        return null
    }
}
