/*
 * Wraps a watch-history item for the shared player. parseExtra keeps the watch time from the extra
 * JSON, and isDisplayable accepts the item only if its watch info or its episode list is playable.
 * On first access, detailInfo builds one DetailFeedEntity, caches it in player, and copies the
 * author, drama and current episode into it. bindPlayer later refreshes that cached entity's
 * episode and episode list. Both prefer a one-entry list holding the watched episode over the full
 * episode list.
 */
package com.baidu.drama.app.my.entity

import com.baidu.drama.app.detail.feed.DetailFeedEntity
import com.baidu.drama.app.feed.framework.FeedEntity
import com.baidu.drama.app.popular.entity.PopularItemBase
import org.json.JSONObject

open class MyHistoryEntity(type: Int) : PopularItemBase(type) {

    override fun getEntity(): FeedEntity? {
        return detailInfo
    }

    var watchTime: String? = null
        private set

    var isWatched: Boolean = false

    var isPinned: Boolean = false

    var isHidden: Boolean = false

    override fun parseExtra(json: JSONObject?) {
        watchTime = json?.optString("watch_time")
    }

    override fun isDisplayable(): Boolean {
        return hasPlayableWatchInfo() || hasPlayableEpisodes()
    }

    /**
     * 把整个视频播放详情丢给播放器
     */
    open val detailInfo: DetailFeedEntity?
        get() {
            // The entity is built only once, so later changes to watchInfo reach the player only
            // through bindPlayer.
            if (player == null) {
                player = DetailFeedEntity().apply {
                    authorInfo = this@MyHistoryEntity.authorInfo
                    episode = watchInfo
                    dramaInfo = this@MyHistoryEntity.dramaInfo
                    if (hasPlayableWatchInfo()) {
                        episodes = arrayListOf(watchInfo!!)
                    } else if (hasPlayableEpisodes()) {
                        episodes = this@MyHistoryEntity.episodes
                    }
                }
            }
            return player
        }

    override fun bindPlayer() {
        detailInfo?.apply {
            episode = watchInfo
            if (hasPlayableWatchInfo()) {
                episodes = arrayListOf(watchInfo!!)
            } else if (hasPlayableEpisodes()) {
                episodes = this@MyHistoryEntity.episodes
            }
        }
    }
}
