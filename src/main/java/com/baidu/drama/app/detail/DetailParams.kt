/*
 * Reads the extras of an Intent into a DetailParams describing which drama, episode or periphery
 * video the detail page should show. fromIntent also builds an optional comment jump target,
 * logging fields and playback log options. Several fields have fallbacks: a forced episode id, a
 * periphery id, the tab and tag keys, and a play_at value sent as either a double or a string.
 * Callers read the public fields afterwards, and isEpisodeOrPeriphery combines videoType with
 * PeripheryConfig.
 */
package com.baidu.drama.app.detail

import android.content.Intent
import android.text.TextUtils
import com.baidu.drama.app.detail.entity.PlaybackOptions
import com.baidu.drama.app.detail.entity.VideoType
import com.baidu.drama.app.detail.pages.PeripheryConfig

class DetailParams {

    var dataLinkageKey: String? = null

    var feedTplId: String? = null

    // 合集id
    var dramaId: String? = null
    // 分集id
    var episodeId: String? = null
    var videoType: VideoType = VideoType.EPISODE

    // 直接跳转到具体评论
    var commentTarget: CommentTarget? = null

    // 日志上报使用
    var prePage: String? = null
    var preSubPage: String? = null

    // 透传数据
    var source: String? = null

    // 日志配置
    val logConfig = PlaybackOptions()

    /**
     * True only for a non-null, non-empty dramaId.
     */
    fun hasDramaId(): Boolean = !dramaId.isNullOrEmpty()

    /**
     * && binds tighter than ||, so EPISODE always qualifies, while PERIPHERY qualifies only when
     * the selector card is enabled.
     */
    fun isEpisodeOrPeriphery() = videoType == VideoType.EPISODE ||
            videoType == VideoType.PERIPHERY && PeripheryConfig.isSelectorCardEnabled()

    /**
     * Identifies a comment, thread or reply to open directly. Created only when a comment vid or
     * thread id is present.
     */
    class CommentTarget {
        var autoInvokeCommentInput: Boolean = false
        var commentVid: String? = null
        var threadId: String? = null
        var replyId: String? = null
        var commentReplyId: String? = null
    }

    companion object {

        /**
         * Returns null for a null intent, otherwise a fully populated instance. Exceptions from
         * parsing video_type escape to the caller.
         */
        @JvmStatic
        fun fromIntent(intent: Intent?): DetailParams? = intent?.run {
            DetailParams().also {
                it.dataLinkageKey = getStringExtra("key_data_linkage")
                it.feedTplId = getStringExtra("feed_tpl_id")
                it.dramaId = getStringExtra("drama_id")
                it.episodeId = getStringExtra("episode_id")
                // A non-empty forced id overrides episode_id. An empty or missing one leaves it
                // unchanged.
                getStringExtra("key_force_selected_episode_id")?.run {
                    if (isNotEmpty()) it.episodeId = this
                }

                // A missing video_type is read as "0". A non-numeric string makes toInt throw.
                it.videoType = getStringExtra("video_type")
                        .let { type ->
                            type ?: "0"
                        }.toInt().let {
                            VideoType.valueOf(it)
                        }

                // For periphery videos, periphery_id replaces episodeId, including a forced id,
                // and may set it to null.
                if (it.videoType == VideoType.PERIPHERY) {
                    it.episodeId = getStringExtra("periphery_id")
                }

                // comment
                val commentVid = getStringExtra("comment_vid")
                val threadId = getStringExtra("thread_id")
                // At least one of the two ids must be non-empty. Otherwise commentTarget stays
                // null.
                if (commentVid.isNullOrEmpty().not() || threadId.isNullOrEmpty().not()) {
                    it.commentTarget = CommentTarget().also { comment ->
                        comment.commentVid = commentVid
                        comment.threadId = threadId
                        comment.replyId = getStringExtra("reply_id")
                        comment.commentReplyId = getStringExtra("comment_reply_id")
                        comment.autoInvokeCommentInput = getBooleanExtra("key_auto_invoke_comment_input", false)
                    }
                }

                // log
                it.prePage = getStringExtra("prepage")
                it.preSubPage = getStringExtra("presubpage")
                // tab and tag act only as fallbacks when prepage or presubpage are missing or
                // empty.
                if (TextUtils.isEmpty(it.prePage) && hasExtra("tab")) {
                    it.prePage = getStringExtra("tab")
                }
                if (TextUtils.isEmpty(it.preSubPage) && hasExtra("tag")) {
                    it.preSubPage = getStringExtra("tag")
                }

                it.source = getStringExtra("source")

                it.logConfig.apply {
                    // Auto-next is always enabled, regardless of the intent.
                    isAutoNext = true
                    logDramaClick = getBooleanExtra("key_log_drama_click", true)
                    logEpisodeClick = getBooleanExtra("key_log_episode_click", true)
                    logVideoClick = getBooleanExtra("key_log_video_click", true)
                    label = getStringExtra("feed_tpl_name") ?: ""
                    // play_at 可能以 double 或字符串传入
                    var timestamp: Double = getDoubleExtra("play_at", 0.0)
                    val playAt = getStringExtra("play_at")
                    if (timestamp == 0.0 && !TextUtils.isEmpty(playAt)) {
                        try {
                            timestamp = playAt?.toDouble() ?: 0.0
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Converts seconds to milliseconds with truncation, e.g. 12.3456 becomes
                    // 12345.
                    playAtMs = (timestamp * 1000).toInt()
                }
            }
        }
    }
}
