/*
 * Holds one pager item's episode detail: the author, the drama, the episode being watched and the
 * story node currently shown. parse fills the three info parts from required keys and seeds
 * videoInfo from the watched episode. The episode setter remembers the node whose id equals
 * watchInfo's firstNodeId, so clearEpisode and restoreEpisode can drop that node and bring it
 * back. watchInfo has to be set before episode for the match to work.
 */
package com.baidu.drama.app.detail.entity

import android.text.TextUtils
import com.baidu.minivideo.widget.pager.ViewType
import org.json.JSONObject

class EpisodeDetail(i: Int) : ViewType(i) {
    /**
     * 用户信息
     */
    var authorInfo: UserInfo? = null

    /**
     * 剧集信息
     */
    var dramaInfo: DramaDetail? = null

    /**
     * 当前播放剧集信息
     */
    var watchInfo: DramaEpisode? = null

    private var matchedEpisode: StoryNode? = null

    var episode: StoryNode? = null
        set(value) {
            field = value
            // TextUtils.equals treats two nulls as equal, so when there is no firstNodeId,
            // assigning null also clears the remembered node.
            if (TextUtils.equals(value?.nodeId, watchInfo?.firstNodeId)) {
                matchedEpisode = value
            }
        }

    var source: String? = null

    var videoInfo: VideoInfo? = null

    fun getVideoType(): VideoType {
        return watchInfo?.videoType ?: VideoType.EPISODE
    }

    fun getWatchInfoId(): String? {
        return watchInfo?.episodeId
    }

    fun getWatchInfoTag(): String? {
        return watchInfo?.episodeId
    }

    fun getDisplayTitle(): String? {
        // The first node of the watched episode shows the episode title, and any other node shows
        // its own title.
        return if (TextUtils.equals(episode?.nodeId, watchInfo?.firstNodeId)) {
            watchInfo?.title
        } else episode?.title
    }

    fun clearEpisode() {
        episode = null
    }

    fun restoreEpisode() {
        episode = matchedEpisode
    }

    fun updateVideoInfo() {
        videoInfo = watchInfo?.videoInfo
    }

    fun isLastEpisode(): Boolean {
        // Treats episodeOrder as zero-based: order 9 with an episodeCount of 10 gives 9 + 1 == 10,
        // which is true. With both missing, 0 + 1 == 0 is false.
        return (watchInfo?.episodeOrder ?: 0) + 1 == (dramaInfo?.episodeCount ?: 0)
    }

    companion object {
        @Throws(Exception::class)
        fun parse(json: JSONObject?): EpisodeDetail {
            val detail = EpisodeDetail(1)
            // getJSONObject throws when a key is missing, so all three objects are required.
            detail.authorInfo = UserInfo.parse(json?.getJSONObject("author_info"))
            detail.dramaInfo = DramaDetail.parse(json?.getJSONObject("drama_info"))
            detail.watchInfo = DramaEpisode.parse(json?.getJSONObject("episode_info"))
            // Falls back to a new VideoInfo, so videoInfo is non-null after parse.
            detail.videoInfo = detail.watchInfo?.videoInfo ?: VideoInfo("")
            return detail
        }
    }
}
