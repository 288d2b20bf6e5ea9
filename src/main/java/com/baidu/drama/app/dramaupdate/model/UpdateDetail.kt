/*
 * Models one drama update entry. parse reads flags, texts, drama, author, watch episode and
 * episode list from JSON, and getDetailData turns them into one lazily built DetailFeedEntity.
 * updateWatchInfo keeps the field and that cached object in step. progress, isExpanded and
 * position are not set by parse.
 */
package com.baidu.drama.app.dramaupdate.model

import com.baidu.drama.app.detail.entity.DramaDetail
import com.baidu.drama.app.detail.entity.DramaEpisode
import com.baidu.drama.app.detail.entity.UserInfo
import com.baidu.drama.app.detail.feed.DetailFeedEntity
import org.json.JSONObject

class UpdateDetail {

    companion object {
        fun parse(json: JSONObject?): UpdateDetail {
            return UpdateDetail().apply {
                tplName = json?.optString("tpl_name") ?: ""
                // Each flag is true only when its value is exactly 1; a missing key or a null json
                // gives false.
                isUpdate = json != null && json.optInt("is_update") == 1
                isPremiere = json != null && json.optInt("is_premiere") == 1
                premiereStr = json?.optString("premiere_str") ?: ""
                updateStr = json?.optString("update_str") ?: ""

                dramaInfo = DramaDetail.parse(json?.optJSONObject("drama_info"))
                watchInfo = DramaEpisode.parse(json?.optJSONObject("watch_info"))
                authorInfo = UserInfo.parse(json?.optJSONObject("author_info"))
                // Stays null rather than empty when json is null or episode_list is missing or
                // empty. Rejected entries are dropped, so the list can still end up empty.
                episodes = json?.let {
                    val videoJsonArray = it.optJSONArray("episode_list") ?: return@let null
                    val videoListCount = videoJsonArray.length()
                    if (videoListCount == 0) return@let null

                    return@let arrayListOf<DramaEpisode>().apply {
                        for (idx in 0 until videoListCount) {
                            DramaEpisode.parse(videoJsonArray.getJSONObject(idx))?.let {
                                add(it)
                            }
                        }
                    }
                }
            }
        }
    }

    var dramaInfo: DramaDetail? = null
    var authorInfo: UserInfo? = null
    var watchInfo: DramaEpisode? = null
    var episodes: MutableList<DramaEpisode>? = null
    private var detailData: DetailFeedEntity? = null

    var isUpdate = false
    var isPremiere = false
    var progress = 0.0f
    var isExpanded = false
    var position = 0

    var tplName: String = ""
    var premiereStr: String = ""
    var updateStr: String = ""

    fun updateWatchInfo(newWatchInfo: DramaEpisode) {
        watchInfo = newWatchInfo
        // If detailData is not built yet, it picks up watchInfo when getDetailData first runs.
        detailData?.episode = newWatchInfo
    }

    fun getDetailData(): DetailFeedEntity? {
        if (null == detailData) {
            detailData = DetailFeedEntity()
            detailData?.let {
                // Only a non-null list is copied. Later field changes do not reach the cache,
                // except through updateWatchInfo.
                episodes?.let { episodes ->
                    it.episodes = episodes
                }
                it.dramaInfo = dramaInfo
                it.authorInfo = authorInfo
                it.episode = watchInfo
            }
        }
        return detailData
    }
}
