/*
 * Presents a fixed list of feed entities as a DetailListener. It always reports itself as loading
 * and non-empty and ignores listener, reset, refresh and selection calls.
 */
package com.baidu.drama.app.popular.feed

import com.baidu.drama.app.refresh.Refreshable.RefreshListener
import com.baidu.drama.app.detail.entity.DramaDetail
import com.baidu.drama.app.detail.feed.DetailListener
import com.baidu.drama.app.feed.framework.FeedEntity

class FeedLinkage(private var linkageEntityList: List<FeedEntity>) : DetailListener {
    /**
     * Built from this object's hashCode, so the key belongs to the instance rather than to the
     * list's contents.
     */
    override fun getKey(): String {
        return "feed:" + hashCode()
    }

    /**
     * Returns the constructor's list as it is, without making a copy.
     */
    override fun getItems(): List<FeedEntity> {
        return linkageEntityList
    }

    override fun isLoading(): Boolean {
        return true
    }

    override fun isEmpty(): Boolean {
        return false
    }

    override fun addListener(listener: RefreshListener?) {

    }

    override fun reset() {

    }

    override fun removeListener(listener: RefreshListener?) {

    }

    override fun refresh() {

    }

    override fun onDramaUpdate(dramaInfo: DramaDetail, index: Int) {

    }

    override fun onEpisodeSelected(dramaId: String, episodeId: String, index: Int) {

    }
}
