/*
 * Links the detail feed to detail events. onDramaUpdate goes through dramaSelectListener, which by
 * default calls selectIndex and scrolls the feed container to that index. onEpisodeSelected is
 * passed on to episodeSelectListener only when one is set.
 */
package com.baidu.drama.app.detail.feed

import com.baidu.drama.app.detail.entity.DramaDetail
import com.baidu.drama.app.feed.framework.FeedContainer
import com.baidu.drama.app.feed.framework.FeedLinkage

open class DetailFeedController(feedContainer: FeedContainer) : FeedLinkage(feedContainer), DetailListener {

    private var episodeSelectListener: EpisodeSelectListener? = null
    private var dramaSelectListener: EpisodeUpdateListener? = object : EpisodeUpdateListener {
        override fun onDramaUpdate(dramaInfo: DramaDetail, index: Int) {
            selectIndex(index)
        }
    }

    /**
     * Always false, so the linkage never reports this controller as busy loading.
     */
    override fun isLoading(): Boolean {
        return false
    }

    override fun onDramaUpdate(dramaInfo: DramaDetail, index: Int) {
        dramaSelectListener?.onDramaUpdate(dramaInfo, index)
    }

    override fun onEpisodeSelected(dramaId: String, episodeId: String, index: Int) {
        episodeSelectListener?.onEpisodeSelected(dramaId, episodeId, index)
    }


    /**
     * Open so subclasses can change what selecting an index does; the default only scrolls, and
     * callers pass the index unchanged from onDramaUpdate.
     */
    open fun selectIndex(index: Int) {
        scrollToPosition(index)
    }

}
