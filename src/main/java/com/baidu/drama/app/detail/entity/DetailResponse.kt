/*
 * Parses a detail response into drama, author, current-episode and episode-list parts, and hands
 * them to the feed as a lazily built DetailFeedEntity. getBundle copies the parsed references into
 * the entity once and caches it. After that, only updateWatchInfo keeps the two in step, by
 * writing the new episode to both places.
 */
package com.baidu.drama.app.detail.entity

import com.baidu.drama.app.detail.feed.DetailFeedEntity
import org.json.JSONArray
import org.json.JSONObject

/**
 * 视频详情响应实体类
 */
class DetailResponse {

    var dramaInfo: DramaDetail? = null

    var authorInfo: UserInfo? = null

    var watchInfo: DramaEpisode? = null

    /**
     * Stays null rather than empty when the response has no list or when none of its entries
     * parse.
     */
    var episodes: MutableList<DramaEpisode>? = null

    private var bundle: DetailFeedEntity? = null

    var tplName: String? = ""

    /**
     * Once the bundle is built, later reassignments of dramaInfo, authorInfo or episodes on this
     * response are not copied into it.
     */
    fun getBundle(): DetailFeedEntity? {
        if (bundle == null) {
            bundle = DetailFeedEntity()
            episodes?.let { bundle?.episodes = it }
            bundle?.dramaInfo = dramaInfo
            bundle?.authorInfo = authorInfo
            bundle?.episode = watchInfo
        }
        return bundle
    }

    fun updateWatchInfo(newWatchInfo: DramaEpisode) {
        watchInfo = newWatchInfo
        // If getBundle has not been called yet, only watchInfo changes here, and the bundle built
        // later picks up the new episode.
        bundle?.episode = newWatchInfo
    }

    companion object {
        @Throws(Exception::class)
        fun parse(json: JSONObject?): DetailResponse {
            val response = DetailResponse()
            // With a null json this stores null, which replaces the "" default.
            response.tplName = json?.optString("tpl_name")
            // 剧集信息
            val dramaInfo = DramaDetail.parse(json?.optJSONObject("drama_info"))
            response.dramaInfo = dramaInfo

            // 作者信息
            val userInfo = UserInfo.parse(json?.optJSONObject("author_info"))
            response.authorInfo = userInfo

            // 观看信息
            val firstWatchInfo = DramaEpisode.parse(json?.optJSONObject("watch_info"))
            response.watchInfo = firstWatchInfo

            // 视频集合
            var episodes: JSONArray? = null
            val episodeListInfo = json?.optJSONObject("episode_list_info")
            if (episodeListInfo != null) {
                episodes = episodeListInfo.optJSONArray("list")
            }
            // 解析响应中的集信息
            if (episodes != null) {
                val size = episodes.length()
                for (i in 0 until size) {
                    // getJSONObject throws if an entry is not an object, and the exception leaves
                    // parse as declared by @Throws.
                    val episodeJson = episodes.getJSONObject(i)
                    // Entries that DramaEpisode.parse turns into null are skipped, so list
                    // positions can differ from indices in the JSON array.
                    val episodeInfo = DramaEpisode.parse(episodeJson) ?: continue
                    // The list is created when the first entry parses.
                    if (response.episodes == null) {
                        response.episodes = mutableListOf(episodeInfo)
                    } else {
                        response.episodes?.add(episodeInfo)
                    }
                }
            }
            return response
        }
    }

}
