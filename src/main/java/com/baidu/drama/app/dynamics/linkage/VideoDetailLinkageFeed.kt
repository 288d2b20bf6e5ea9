/*
 * Wraps a single VideoDetailLinkageEntity as a fixed, one-item Refreshable. It never loads or
 * notifies, reports itself as non-empty and still loading, and its key includes its hash code, so
 * each instance gets its own key.
 */
package com.baidu.drama.app.dynamics.linkage

import com.baidu.drama.app.refresh.Refreshable
import com.baidu.drama.app.feed.framework.FeedEntity

class VideoDetailLinkageFeed(videoDetailLinkageEntity: VideoDetailLinkageEntity) : Refreshable {

    var linkageEntity: VideoDetailLinkageEntity = videoDetailLinkageEntity
        private set

    override fun getKey(): String {
        return "VideoDetailLinkage : ${hashCode()}"
    }

    override fun getItems(): List<FeedEntity> {
        // Each call returns a new mutable list that holds the same entity.
        return mutableListOf<FeedEntity>(linkageEntity)
    }

    override fun reset() {
    }

    override fun isEmpty(): Boolean {
        return false
    }

    override fun isLoading(): Boolean {
        return true
    }

    override fun refresh() {
    }

    override fun addListener(listener: Refreshable.RefreshListener?) {
    }

    override fun removeListener(listener: Refreshable.RefreshListener?) {
    }
}
