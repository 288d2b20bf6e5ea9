/*
 * Models a popular-feed card that resumes a drama, built from JSON by its factory and turned into
 * a DetailFeedEntity player on demand. parseItem fills the inherited fields and then calls
 * parseExtra for the red flag and button text. buildPlayer creates the player once and keeps it in
 * the shared player field, and bindPlayer later rewrites its episode data from the current fields.
 * Both prefer a single watchInfo episode to the episode list when watchInfo has both ids.
 */
package com.baidu.drama.app.popular.entity

import com.baidu.drama.Application
import com.baidu.drama.app.detail.feed.DetailFeedEntity
import com.baidu.drama.app.feed.framework.FeedEntity
import com.baidu.mv.drama.R
import org.json.JSONObject

open class PopularContinueItem(itemType: Int) : PopularItemBase(itemType) {

    var isRed: Boolean = false

    private var buttonText: String? = null

    override fun getEntity(): FeedEntity {
        return buildPlayer() as FeedEntity
    }

    override fun isDisplayable(): Boolean {
        return hasPlayableWatchInfo() || hasPlayableEpisodes()
    }

    override fun parseExtra(item: JSONObject?) {
        // Only an explicit is_red of 1 sets the flag; a missing key or a null item gives false.
        isRed = item != null && item.optInt("is_red", 0) == 1
        // A null item leaves buttonText null; a missing key falls back to the continue-watch
        // string resource.
        buttonText = item?.optString("button_text", Application.get().getResources().getString(R.string.continue_watch_drama))
    }

    override fun bindPlayer() {
        buildPlayer()?.let {
            it.episode = watchInfo
            // Example: if watchInfo has both ids, the list becomes that one episode; otherwise the
            // parsed list is used; if neither is playable, the player keeps its previous episodes.
            if (hasPlayableWatchInfo()) { //优先使用watchInfo
                it.episodes = mutableListOf(watchInfo!!)
            } else if (hasPlayableEpisodes()) {
                it.episodes = episodes
            }
        }
    }

    open fun buildPlayer(): DetailFeedEntity? {
        // The player is created only once, so later field changes reach it only through
        // bindPlayer.
        if (player == null) {
            player = DetailFeedEntity().apply {
                authorInfo = this@PopularContinueItem.authorInfo
                episode = watchInfo
                dramaInfo = this@PopularContinueItem.dramaInfo
                if (hasPlayableWatchInfo()) { //优先使用watchInfo
                    episodes = mutableListOf(watchInfo!!)
                } else if (hasPlayableEpisodes()) {
                    episodes = this@PopularContinueItem.episodes
                }
            }
        }
        return player
    }

    companion object {
        @JvmField
        val factory = PopularContinueItemFactory()
    }

    class PopularContinueItemFactory {

        /**
         * Returns null for a null item, otherwise a new item with the given itemType, parsed from
         * that JSON.
         */
        fun create(item: JSONObject?, itemType: Int): PopularContinueItem? {
            return item?.let {
                PopularContinueItem(itemType).apply {
                    parseItem(it)
                }
            }
        }
    }
}
