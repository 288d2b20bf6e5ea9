/*
 * Presents a fixed list of feed entities through the DetailListener interface, so a detail screen
 * can read them without any loading. Registering listeners, refresh, reset and the drama and
 * episode callbacks do nothing, and the reported state stays constant.
 */
package com.baidu.drama.app.search.linkage

import com.baidu.drama.app.refresh.Refreshable
import com.baidu.drama.app.detail.entity.DramaDetail
import com.baidu.drama.app.detail.feed.DetailListener
import com.baidu.drama.app.feed.framework.FeedEntity

class SearchLinkage(linkageEntityList: List<out FeedEntity>) : DetailListener {

    /**
     * Set once from the constructor and never reassigned, so getItems returns the same list on
     * every call.
     */
    private var entities: List<out FeedEntity> = linkageEntityList

    override fun addListener(listener: Refreshable.RefreshListener?) {
    }

    override fun getItems(): List<out FeedEntity> {
        return entities
    }

    override fun removeListener(listener: Refreshable.RefreshListener?) {
    }

    override fun refresh() {
    }

    override fun isEmpty(): Boolean {
        // Reports non-empty even when the list has no entries.
        return false
    }

    override fun onDramaUpdate(dramaInfo: DramaDetail, position: Int) {
    }

    override fun onEpisodeSelected(dramaId: String, episodeId: String, position: Int) {
    }

    override fun isLoading(): Boolean {
        // Reports loading on every call, although no load is ever started.
        return true
    }

    override fun reset() {
    }

    override fun getKey(): String {
        // The key comes from the identity hash, so each instance gets its own key even when two
        // instances wrap equal lists.
        return "SearchLinkage:" + hashCode()
    }
}
