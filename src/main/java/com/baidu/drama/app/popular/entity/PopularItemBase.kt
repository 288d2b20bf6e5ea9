/*
 * Holds the fields shared by popular-feed cards and parses them from one JSON object. parseItem
 * reads the common keys and fills the episode and periphery lists. It then hands the same object
 * to parseExtra for subclass fields. Subclasses check the result with hasPlayableWatchInfo and
 * hasPlayableEpisodes and copy it into the protected player field, which bindPlayer refreshes.
 */
package com.baidu.drama.app.popular.entity

import android.text.TextUtils
import com.baidu.drama.app.detail.entity.DramaDetail
import com.baidu.drama.app.detail.entity.DramaEpisode
import com.baidu.drama.app.detail.entity.UserInfo
import com.baidu.drama.app.detail.feed.DetailFeedEntity
import com.baidu.drama.app.feed.framework.FeedItem
import org.json.JSONException
import org.json.JSONObject

/**
 * 热门推荐基本数据
 */
abstract class PopularItemBase(itemType: Int) : FeedItem(itemType) {

    /**
     * tpl_name
     */
    var tplName: String? = null

    /**
     * drama_info
     */
    var dramaInfo: DramaDetail? = null
        private set

    /**
     * author_info
     */
    var authorInfo: UserInfo? = null
        private set

    /**
     * watch_info
     */
    var watchInfo: DramaEpisode? = null

    /**
     * has_more
     */
    var hasMoreEpisodes: Boolean = false
    private var hasMorePeriphery: Boolean = false

    /**
     * episode_list_info
     */
    var episodes: MutableList<DramaEpisode> = mutableListOf()

    /**
     * periphery_list_info
     */
    val peripheryEpisodes: MutableList<DramaEpisode> = mutableListOf()

    /**
     * drama player data
     */
    protected var player: DetailFeedEntity? = null

    /**
     * 更新播放器源数据
     */
    abstract fun bindPlayer()

    /**
     * 子类解析新增字段
     */
    protected open fun parseExtra(item: JSONObject?) {

    }

    /**
     * A JSONException, for example from a list element that is not an object, skips the remaining
     * steps but keeps fields already set, and the item is still returned; a null item is returned
     * unchanged.
     */
    open fun parseItem(item: JSONObject?): PopularItemBase {
        if (item != null) {
            try {
                tplName = item.optString("tpl_name")
                authorInfo = UserInfo.parse(item.optJSONObject("author_info"))
                dramaInfo = DramaDetail.parse(item.optJSONObject("drama_info"))
                watchInfo = DramaEpisode.parse(item.optJSONObject("watch_info"))

                // episode_list_info
                parseEpisodeList(item)
                // periphery_list_info
                parsePeripheryList(item)

                // Runs last, so subclass parsing sees the common fields already filled.
                parseExtra(item)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        return this
    }

    protected open fun parseEpisodeList(item: JSONObject?) {
        if (item != null && item.has("episode_list_info")) {
            item.optJSONObject("episode_list_info")?.run {
                hasMoreEpisodes = optInt("has_more", 0) == 1
                // If the list array is missing, the method returns with the old episodes intact;
                // entries for which DramaEpisode.parse returns null are skipped.
                val list = optJSONArray("list") ?: return
                val count: Int = list.length()
                // The list is cleared in place rather than replaced, so a player holding this same
                // list reference sees the new entries.
                episodes.clear()
                for (i in 0 until count) {
                    DramaEpisode.parse(list.getJSONObject(i))?.let { episodes.add(it) }
                }
            }
        }
    }

    protected open fun parsePeripheryList(item: JSONObject?) {
        if (item != null && item.has("periphery_list_info")) {
            item.optJSONObject("periphery_list_info")?.run {
                hasMorePeriphery = optInt("has_more", 0) == 1
                // Same rules as the episode list: no list array leaves the old entries, and null
                // parses are skipped.
                val list = optJSONArray("list") ?: return
                val count: Int = list.length()
                peripheryEpisodes.clear()
                for (i in 0 until count) {
                    DramaEpisode.parse(list.getJSONObject(i))?.let { peripheryEpisodes.add(it) }
                }
            }
        }
    }

    fun hasPlayableWatchInfo(): Boolean {
        return watchInfo?.let {
            // A null watchInfo, or one with an empty dramaId or episodeId, is not playable.
            !TextUtils.isEmpty(it.dramaId) && !TextUtils.isEmpty(it.episodeId)
        } ?: false
    }

    fun hasPlayableEpisodes(): Boolean {
        // Only the first episode is checked: a list whose first entry lacks episodeId counts as
        // unplayable even if later entries have both ids.
        return if (episodes.size > 0) {
            !TextUtils.isEmpty(episodes[0].dramaId) && !TextUtils.isEmpty(episodes[0].episodeId)
        } else {
            false
        }
    }
}
