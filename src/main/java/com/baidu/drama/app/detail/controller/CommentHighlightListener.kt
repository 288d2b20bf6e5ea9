/*
 * Holds one pending comment target and hands it to the first bound video detail page whose video
 * matches it, then clears it, so later binds do nothing until setCommentParam is called again. The
 * thread id is matched first and the video id second.
 */
package com.baidu.drama.app.detail.controller

import com.baidu.drama.app.detail.DetailParams
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.page.VideoDetailHolder
import com.baidu.minivideo.widget.pager.DefaultPageCallback
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.ViewType

class CommentHighlightListener : DefaultPageCallback() {

    private var commentParam: DetailParams.CommentTarget? = null

    fun setCommentParam(commentParam: DetailParams.CommentTarget) {
        this.commentParam = commentParam
    }

    /**
     * Non-video holders, non-EpisodeDetail models and an unset target all end the call with no
     * change.
     */
    override fun bindPageItem(pageHolder: PageHolder, pageModel: ViewType) {
        if (pageHolder !is VideoDetailHolder) {
            return
        }
        val itemModel = pageModel as? EpisodeDetail
        itemModel?.let { entity ->
            val target = commentParam ?: return
            val threadId = target.threadId
            if (!threadId.isNullOrEmpty()) {
                val currentInfo = entity.videoInfo?.threadId
                currentInfo?.let {
                    // A thread id match delivers the target at once. A mismatch, or a page without
                    // a thread id, falls through to the video id check.
                    if (threadId == it) {
                        releaseCommentParam(pageHolder)
                        return
                    }
                }
            }
            val commentVid = target.commentVid
            if (!commentVid.isNullOrEmpty()) {
                val vid = entity.videoInfo?.vid
                vid?.let {
                    if (commentVid == it) {
                        // On a match by video id alone, the page's thread id is filled into the
                        // target first, so updateComment receives both ids.
                        if (target.threadId.isNullOrEmpty()) {
                            target.threadId = entity.videoInfo?.threadId
                        }
                        releaseCommentParam(pageHolder)
                    }
                }
            }
        }
    }

    /**
     * The field is cleared only after updateComment returns.
     */
    private fun releaseCommentParam(pageHolder: VideoDetailHolder) {
        commentParam?.let {
            pageHolder.updateComment(it)
            commentParam = null
        }
    }

}
