/*
 * Maps an episode JSON object to a DramaEpisode, with a branch that rewrites it as a periphery
 * video. parse reads the top-level fields and takes the node title and play info from
 * first_node_info. It hands nested objects to the parse methods of EngagementCounts, LikeInfo,
 * VideoInfo and PlayProgressInfo.
 */
package com.baidu.drama.app.detail.entity

import android.text.TextUtils
import org.json.JSONObject

/**
 * dramaId is fixed at construction. episodeId stays mutable because the periphery branch replaces
 * it.
 */
class DramaEpisode(val dramaId: String?, var episodeId: String?) {
    var title: String? = null
    var tplName: String? = null
    var videoType: VideoType = VideoType.EPISODE
    var firstNodeId: String? = null
    var type: Int = 0
    var cmd: String? = null
    var posterHorizontal: String? = null
    var posterVertical: String? = null
    var interactInfo: EngagementCounts? = null
    var likeInfo: LikeInfo? = null
    var videoInfo: VideoInfo? = null
    var playProgressInfo: PlayProgressInfo? = null
    var typeStr: String? = null
    var episodeOrder: Int? = 0
    var episodeOrderStr: String? = null
    var logExt: String? = null
    var nodeTitle: String? = ""
    /**
     * parse never assigns playFlags or statusTexts, so a parsed episode keeps a fresh PlayFlags
     * and a null statusTexts.
     */
    var playFlags: PlayFlags = PlayFlags()
    var statusTexts: StatusTexts? = null

    companion object {
        @JvmStatic
        @Throws(Exception::class)
        fun parse(jsonObject: JSONObject?): DramaEpisode? {
            val tplName = jsonObject?.optString("tpl_name")
            val dramaId = jsonObject?.optString("drama_id")
            if (TextUtils.isEmpty(dramaId)) return null
            val episodeId = jsonObject?.optString("episode_id")
            val videoType = jsonObject?.optInt("video_type") ?: 0
            val firstNodeId = jsonObject?.optString("first_node_id")
            val type = jsonObject?.optInt("type") ?: 0
            val episodeTitle = jsonObject?.optString("title")
            val cmd = jsonObject?.optString("cmd")
            val posterHorizontal = jsonObject?.optString("poster_horizontal")
            val posterVertical = jsonObject?.optString("poster_vertical")
            val typeStr = jsonObject?.optString("type_str")
            val episodeOrder = jsonObject?.optInt("episode_order")
            val episodeOrderStr = jsonObject?.optString("episode_order_str")
            val logExt = jsonObject?.optString("log_ext")
            val interactInfo = jsonObject?.optJSONObject("interact_info")
            val likeInfo = jsonObject?.optJSONObject("like_info")
            // first_node_info
            val nodeInfo = jsonObject?.optJSONObject("first_node_info")
            val nodeTitle = nodeInfo?.optString("node_title")
            val playInfo = nodeInfo?.optJSONObject("play_info")
            val playProgressInfo = jsonObject?.optJSONObject("play_progress_info")
            val episode = DramaEpisode(dramaId, episodeId)
            episode.title = episodeTitle
            episode.tplName = tplName
            // Any video_type other than 1 maps to EPISODE, including a missing key read as 0.
            episode.videoType = VideoType.valueOf(videoType)
            episode.firstNodeId = firstNodeId
            episode.type = type
            episode.cmd = cmd
            episode.posterHorizontal = posterHorizontal
            episode.posterVertical = posterVertical
            episode.typeStr = typeStr
            episode.episodeOrder = episodeOrder
            episode.episodeOrderStr = episodeOrderStr
            episode.logExt = logExt
            episode.interactInfo = EngagementCounts.Companion.parse(interactInfo)
            episode.likeInfo = LikeInfo.Companion.parse(likeInfo)
            episode.nodeTitle = nodeTitle
            episode.videoInfo = VideoInfo.Companion.parse(playInfo)
            // Play progress is parsed only when the first node's video info has a non-null
            // duration and type is 1, and that duration is passed along.
            episode.videoInfo?.duration?.let {
                if (episode.type == 1) {
                    episode.playProgressInfo = PlayProgressInfo.Companion.parse(playProgressInfo, it)
                }
            }
            // Periphery videos replace episodeId and firstNodeId with periphery_id, the order with
            // periphery_order and the video info with periphery_info.play_info. nodeTitle and any
            // playProgressInfo built above still come from first_node_info.
            if (episode.videoType == VideoType.PERIPHERY) {
                val episodeId = jsonObject?.optString("periphery_id")
                episode.episodeId = episodeId
                episode.firstNodeId = episodeId
                episode.episodeOrder = jsonObject?.optInt("periphery_order")
                val peripheryInfo = jsonObject?.optJSONObject("periphery_info")
                val playVideoInfo = peripheryInfo?.optJSONObject("play_info")
                episode.videoInfo = VideoInfo.Companion.parse(playVideoInfo)

            }
            return episode
        }

    }
}
