/*
 * Turns a linkage entity into one drama's episode pages. The constructor takes the request id,
 * header and tail from the first and last episodes, and the paging flags from its arguments.
 * onInitialize wraps each episode in an EpisodeDetail that shares the drama and author info.
 */
package com.baidu.drama.app.detail.pages

import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.request.model.LinkageItem

class SingleDramaPages(
        valueHolder: LinkageItem,
        hasPrevious: Boolean,
        hasNext: Boolean)
    : RelatedVideoPager(valueHolder) {

    private val detailData = valueHolder.linkageEntity

    override val isAnchoredLoad: Boolean
        get() = detailData.episodes.size <= 1

    init {
        val dramaId = detailData.dramaInfo?.dramaId ?: ""
        setRequestId(dramaId)
        val headEpisode = detailData.episodes.first()
        // A missing episode order becomes 0. For episodes ordered 2 to 5, the header is 2 and the
        // tail is 5.
        setHeader(headEpisode.episodeId, headEpisode.episodeOrder ?: 0)
        val tailEpisode = detailData.episodes.last()
        setTail(tailEpisode.episodeId, tailEpisode.episodeOrder ?: 0)
        this.hasPrevious = hasPrevious
        this.hasNext = hasNext
    }

    override fun onInitialize() {
        if (detailData.episodes.size <= 0) {
            return
        }
        notifyCompleted(0, null)
        // add model items
        for (item in detailData.episodes) {
            // Each page is a new EpisodeDetail, and only watchInfo differs between pages.
            val pageModel = EpisodeDetail(1)
            pageModel.dramaInfo = detailData.dramaInfo
            pageModel.authorInfo = detailData.authorInfo
            pageModel.watchInfo = item
            notifyPageAdded(0, 1, pageModel)
        }
        // After the pages are added, this re-applies the header id and value held by the base
        // class.
        setHeader(headerId, headerValue)
    }

}
