/*
 * Represents one drama in search results and prepares it for playback. parseEpisodeList reads
 * "episode_list" into episodes. detailModel builds a DetailFeedEntity from the current fields once
 * and caches it in player. bindPlayer then refreshes that cached entity's current episode and
 * playlist.
 */
package com.baidu.drama.app.search.result

import com.baidu.drama.app.detail.entity.DramaEpisode
import com.baidu.drama.app.detail.feed.DetailFeedEntity
import com.baidu.drama.app.feed.framework.FeedEntity
import com.baidu.drama.app.popular.entity.PopularItemBase
import org.json.JSONArray
import org.json.JSONObject

class SearchEpisodeEntity : PopularItemBase {
    constructor(viewType: Int) : super(viewType) {}

    override fun getEntity(): FeedEntity? = detailModel

    /**
     * A null json, or a missing or empty array, gives an empty list, never null; entries that fail
     * to parse are dropped.
     */
    override fun parseEpisodeList(json: JSONObject?) {
        var apiJson: JSONArray? = null
        if (json != null) {
            apiJson = json.optJSONArray("episode_list")
        }
        var videoList: MutableList<DramaEpisode>?
        if (apiJson != null && apiJson.length() != 0) {
            videoList = ArrayList()
            var i = 0
            val len = apiJson.length()
            while (i < len) {
                val model = DramaEpisode.parse(apiJson.getJSONObject(i))
                if (model != null) {
                    videoList.add(model)
                }
                i++
            }
        } else {
            videoList = null
        }
        episodes = videoList ?: ArrayList()
    }

    override fun bindPlayer() {
        detailModel?.let {
            it.episode = watchInfo
            // A playable watchInfo alone becomes the playlist ahead of the full list; if neither
            // is playable, the existing playlist is left as it was.
            if (hasPlayableWatchInfo()) {
                it.episodes = mutableListOf(watchInfo!!)
            } else if (hasPlayableEpisodes()) {
                it.episodes = episodes
            }
        }
    }

    /**
     * Fields that change after the first access reach the cached entity only through bindPlayer.
     */
    val detailModel: DetailFeedEntity?
        get() {
            if (this.player == null) {
                val player = DetailFeedEntity()
                player.episodes = episodes
                player.dramaInfo = dramaInfo
                player.authorInfo = authorInfo
                player.episode = watchInfo
                this.player = player
            }
            return this.player
        }
}
