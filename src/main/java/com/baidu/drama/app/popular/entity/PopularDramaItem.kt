/*
 * Models a popular-feed drama card whose player gets the full parsed episode list rather than
 * being narrowed to watchInfo. The factory rejects JSON without a non-empty drama_info and parses
 * the rest through the base class. buildPlayer creates and caches a DetailFeedEntity on first use,
 * and bindPlayer afterwards refreshes only its current episode.
 */
package com.baidu.drama.app.popular.entity

import android.text.TextUtils
import com.baidu.drama.app.detail.feed.DetailFeedEntity
import com.baidu.drama.app.feed.framework.FeedEntity
import org.json.JSONObject

class PopularDramaItem(itemType: Int) : PopularItemBase(itemType) {

    override fun getEntity(): FeedEntity {
        return buildPlayer() as FeedEntity
    }

    override fun isDisplayable(): Boolean {
        return hasPlayableWatchInfo() || hasPlayableEpisodes()
    }

    override fun bindPlayer() {
        buildPlayer()?.let {
            // Only the current episode is refreshed; episodes keeps the list reference given when
            // the player was built.
            it.episode = watchInfo
        }
    }

    fun buildPlayer(): DetailFeedEntity? {
        if (player == null) {
            player = DetailFeedEntity().apply {
                episodes = this@PopularDramaItem.episodes
                dramaInfo = this@PopularDramaItem.dramaInfo
                authorInfo = this@PopularDramaItem.authorInfo
                episode = watchInfo
                // dramaId comes from the item's url field, not from dramaInfo.
                dramaId = this@PopularDramaItem.url
            }
        }
        return player
    }

    companion object {
        @JvmField
        val factory = PopularDramaItemFactory()
    }

    class PopularDramaItemFactory {

        fun create(item: JSONObject?): PopularDramaItem? {
            return item?.let {
                // optString yields an empty string for a missing key, so such items return null
                // before any parsing.
                val dramaInfoText = it.optString("drama_info")
                if (TextUtils.isEmpty(dramaInfoText)) {
                    return null
                }
                // The item type is always 0 for items made here.
                PopularDramaItem(0).apply {
                    parseItem(it)
                }
            }
        }
    }
}
