/*
 * Reads the video page's launch arguments from an Intent into plain fields, returning null only
 * when the Intent itself is null.
 */
package com.baidu.drama.app.dynamics.detail.video

import android.content.Intent
import android.text.TextUtils

class VideoLaunchParams {
    var vid: String? = null
    var prePage: String? = null
    var preSubPage: String? = null
    var source: String? = null
    var dataLinkageKey: String? = null
    var commentInput: CommentInputArgs? = null

    class CommentInputArgs {
        var threadId: String? = null
        var isAutoInvokeComment: Boolean = false
    }

    /**
     * False for both a null and an empty vid.
     */
    val hasVid: Boolean
        get() = !TextUtils.isEmpty(vid)

    companion object {
        @JvmStatic
        fun parse(intent: Intent?): VideoLaunchParams? {
            if (intent != null) {
                val params = VideoLaunchParams()
                params.dataLinkageKey = intent.getStringExtra("key_data_linkage")
                params.vid = intent.getStringExtra("vid")
                // prePage and preSubPage default to empty strings and fall back to the tab and tag
                // extras when empty. That fallback can still be null if the extra is not a string.
                params.prePage = intent.getStringExtra("prepage") ?: ""
                params.preSubPage = intent.getStringExtra("presubpage") ?: ""
                if (TextUtils.isEmpty(params.prePage) && intent.hasExtra("tab")) {
                    params.prePage = intent.getStringExtra("tab")
                }
                if (TextUtils.isEmpty(params.preSubPage) && intent.hasExtra("tag")) {
                    params.preSubPage = intent.getStringExtra("tag")
                }
                params.source = intent.getStringExtra("source") ?: ""
                // commentInput is created only for a non-empty thread_id, and the auto-invoke flag
                // defaults to false when absent.
                val commentThreadId = intent.getStringExtra("thread_id")
                if (!commentThreadId.isNullOrEmpty()) {
                    val commentInputArgs = CommentInputArgs()
                    commentInputArgs.threadId = commentThreadId
                    commentInputArgs.isAutoInvokeComment = intent.getBooleanExtra("key_auto_invoke_comment_input", false)
                    params.commentInput = commentInputArgs
                }
                return params
            }
            return null
        }
    }
}
