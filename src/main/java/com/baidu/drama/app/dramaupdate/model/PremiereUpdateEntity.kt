/*
 * Holds a premiere update item. parseExtra and parseEpisodeList fill its texts and episodes from
 * JSON. getDetailData lazily builds one cached DetailFeedEntity from the inherited drama, author
 * and watch fields, and getEntity returns that same object. bindPlayer later pushes the current
 * watch episode into it.
 */
package com.baidu.drama.app.dramaupdate.model

import com.baidu.drama.app.detail.entity.DramaEpisode
import com.baidu.drama.app.detail.feed.DetailFeedEntity
import com.baidu.drama.app.feed.framework.FeedEntity
import com.baidu.drama.app.popular.entity.PopularItemBase
import org.json.JSONObject

class PremiereUpdateEntity(itemType: Int) : PopularItemBase(itemType) {

    var updateText: String? = null
        private set
    private var premiereText: String? = null

    override fun getEntity(): FeedEntity? {
        return getDetailData()
    }

    override fun parseExtra(json: JSONObject?) {
        // Both texts become null when json is null, and a missing key gives an empty string.
        updateText = json?.optString("update_text")
        premiereText = json?.optString("premiere_text")
    }

    override fun parseEpisodeList(json: JSONObject?) {
        val itemList = mutableListOf<DramaEpisode>()
        if (null != json) {
            val videoListJson = json.optJSONArray("episode_list")
            if (null != videoListJson) {
                val count = videoListJson.length()
                for (index in 0 until count) {
                    val itemJson = videoListJson.getJSONObject(index)
                    val itemBean = DramaEpisode.parse(itemJson)
                    if (null != itemBean) {
                        itemList.add(itemBean)
                    }
                }
            }
        }
        // Always replaced, with an empty list when json or episode_list is missing; entries
        // rejected by DramaEpisode.parse are skipped.
        episodes = itemList
    }

    override fun bindPlayer() {
        getDetailData()?.let {
            it.episode = watchInfo
            // When hasPlayableWatchInfo() holds, the player list is just the watch episode.
            // Otherwise it gets the full list if that is playable, or is left as before.
            if (hasPlayableWatchInfo()) {
                it.episodes = mutableListOf(watchInfo!!)
            } else if (hasPlayableEpisodes()) {
                it.episodes = episodes
            }
        }
    }

    fun getDetailData(): DetailFeedEntity? {
        if (null == player) {
            player = DetailFeedEntity()
            player?.let {
                it.episodes = episodes
                it.dramaInfo = dramaInfo
                it.authorInfo = authorInfo
                it.episode = watchInfo
            }
        }
        return player
    }
}
