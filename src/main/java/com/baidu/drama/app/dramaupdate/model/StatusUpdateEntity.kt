/*
 * Models an update item that carries a status code and text. JSON parsing fills its episodes and
 * extras, getDetailData caches one DetailFeedEntity, and bindPlayer refreshes that object's
 * episode fields. The class and getDetailData are open, and getEntity goes through the overridable
 * getDetailData.
 */
package com.baidu.drama.app.dramaupdate.model

import com.baidu.drama.app.detail.entity.DramaEpisode
import com.baidu.drama.app.detail.feed.DetailFeedEntity
import com.baidu.drama.app.feed.framework.FeedEntity
import com.baidu.drama.app.popular.entity.PopularItemBase
import org.json.JSONObject

open class StatusUpdateEntity(itemType: Int) : PopularItemBase(itemType) {

    var statusCode: Int = 0
        private set

    var updateText: String = ""
        private set

    override fun getEntity(): FeedEntity? {
        return getDetailData()
    }

    override fun parseExtra(json: JSONObject?) {
        // Both fields stay non-null: a null json or a missing key yields empty text and status 0,
        // so 0 cannot tell an absent status from an explicit zero.
        updateText = json?.optString("update_text") ?: ""
        statusCode = json?.optInt("update_status") ?: 0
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
        // Replaced on every call, even with an empty list, so any earlier episode list is dropped.
        episodes = itemList
    }

    override fun bindPlayer() {
        getDetailData()?.let {
            it.episode = watchInfo
            if (hasPlayableWatchInfo()) {
                // The !! relies on hasPlayableWatchInfo() returning true only when watchInfo is
                // set. If neither check passes, the previous episodes list stays.
                it.episodes = mutableListOf(watchInfo!!)
            } else if (hasPlayableEpisodes()) {
                it.episodes = episodes
            }
        }
    }

    /**
     * Built once and cached in player. Later changes to episodes or watchInfo reach
     * it only through bindPlayer.
     */
    open fun getDetailData(): DetailFeedEntity? {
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
