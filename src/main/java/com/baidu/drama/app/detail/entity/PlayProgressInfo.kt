/*
 * Holds how far one episode has been watched and derives a display text and ratio from that. parse
 * reads playAt and the next episode, then calls updateProgressText, which compares playAt with
 * episodeIndex and fills progressText, progressRatio and isFinish. Call it again after changing
 * playAt to keep those fields in step.
 */
package com.baidu.drama.app.detail.entity

import com.baidu.drama.Application
import com.baidu.mv.drama.R
import org.json.JSONObject

/**
 * 单个看剧进度信息
 */
class PlayProgressInfo(val episodeIndex: Int) {

    /**
     * 播放进度
     */
    var playAt: Double = 0.0

    /**
     * 下一集观看信息
     */
    var nextWatchInfo: DramaEpisode? = null

    /**
     * 进度文案
     */
    var progressText: String? = ""

    var progressRatio : Double = 0.0

    var isFinish : Boolean = false

    fun hasPlayed() : Boolean {
        // A playAt below 1 counts as not played.
        return playAt >= 1
    }

    companion object {
        @Throws(Exception::class)
        fun parse(json: JSONObject?, episodeIndex : Int): PlayProgressInfo {
            val progressInfo = PlayProgressInfo(episodeIndex)
            progressInfo.playAt = json?.optDouble("play_at", 0.0) ?: 0.0
            val episode = json?.optJSONObject("next_watch_info")
            progressInfo.nextWatchInfo = DramaEpisode.parse(episode)

            updateProgressText(progressInfo)

            return progressInfo
        }

        fun updateProgressText(playProgressInfo: PlayProgressInfo) {
            // A non-positive episodeIndex forces the ratio to 0 so it is never used as a divisor,
            // and isFinish keeps its previous value.
            if (playProgressInfo.episodeIndex <= 0) {
                playProgressInfo.progressText = ""
                playProgressInfo.progressRatio = 0.0
            } else {
                playProgressInfo.isFinish = false

                playProgressInfo.progressRatio = playProgressInfo.playAt / playProgressInfo.episodeIndex
                // Being within 3 of the end, or at 99%, counts as finished: playAt 97 with
                // episodeIndex 100 gives 100 >= 100.
                if (playProgressInfo.playAt + 3 >= playProgressInfo.episodeIndex || playProgressInfo.progressRatio >= 0.99) {
                    // 播放进度接近结尾，视为看完
                    playProgressInfo.progressText = Application.getInstance().getString(R.string.watch_info_finish)
                    playProgressInfo.isFinish = true
                } else if (playProgressInfo.progressRatio <= 0) {
                    playProgressInfo.progressText = ""
                } else if (playProgressInfo.progressRatio < 0.01) {
                    // playAt 0.5 of 100 gives a ratio of 0.005, which shows the less-than text
                    // instead of 0%.
                    playProgressInfo.progressText = Application.getInstance().getString(R.string.watch_info_less)
                } else {
                    // playAt 50 of 100 gives a ratio of 0.5, shown as 50 after truncating to an
                    // Int.
                    playProgressInfo.progressText = String.format(Application.getInstance().getString(R.string.watch_info_progress),
                            (playProgressInfo.progressRatio * 100).toInt())
                }
            }
        }
    }
}
