/*
 * Represents a video in search results. It keeps the "highlight" text from parseExtra and turns
 * "episode_list" into episodes. detailModel caches a DetailFeedEntity built from the current
 * fields, and bindPlayer later refreshes its current episode and playlist.
 */
package com.baidu.drama.app.search.result

import com.baidu.drama.app.detail.entity.DramaEpisode
import com.baidu.drama.app.detail.feed.DetailFeedEntity
import com.baidu.drama.app.feed.framework.FeedEntity
import com.baidu.drama.app.popular.entity.PopularItemBase
import org.json.JSONArray
import org.json.JSONObject

class SearchVideoEntity : PopularItemBase {
    var highlight: String = ""
        private set

    constructor(viewType: Int) : super(viewType) {}

    override fun getEntity(): FeedEntity? = detailModel

    override fun parseExtra(json: JSONObject?) {
        // A missing key gives an empty string, but a null json makes the safe call null, and
        // toString then stores the text "null".
        highlight = json?.optString("highlight").toString()
    }

    /**
     * A null json, or a missing or empty array, gives an empty list rather than null; entries that
     * DramaEpisode.parse rejects are left out.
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
            // A playable watchInfo alone becomes the playlist, otherwise the playable episodes do;
            // if neither is playable, the previous playlist stays.
            if (hasPlayableWatchInfo()) {
                it.episodes = mutableListOf(watchInfo!!)
            } else if (hasPlayableEpisodes()) {
                it.episodes = episodes
            }
        }
    }

    /**
     * Built once and cached in player. Later changes to episodes or watchInfo reach it only
     * through bindPlayer.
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
