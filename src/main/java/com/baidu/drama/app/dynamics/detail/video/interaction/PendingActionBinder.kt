/*
 * Holds at most one pending comment-input request and delivers it to the first bound
 * DynamicsVideoViewHolder whose DynamicDetailEntity title equals the request's threadId. The
 * request is then cleared, so it is applied once at most, and a null request is never delivered.
 */
package com.baidu.drama.app.dynamics.detail.video.interaction

import com.baidu.drama.app.dynamics.detail.video.DynamicsVideoViewHolder
import com.baidu.drama.app.dynamics.detail.video.VideoLaunchParams
import com.baidu.drama.app.dynamics.entity.DynamicDetailEntity
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.ViewType
import com.baidu.minivideo.widget.pager.adapter.EmptyPageCallback

/**
 * desc   : 待处理的跳转动作
 */

internal class PendingActionBinder(private var pendingAction: VideoLaunchParams.CommentInputArgs?) : EmptyPageCallback() {

    override fun bindPageItem(holder: PageHolder, pageModel: ViewType) {
        super.bindPageItem(holder, pageModel)
        if (holder is DynamicsVideoViewHolder) {
            if (pageModel is DynamicDetailEntity) {
                // The match compares threadId with the entity's title, and pages that don't match
                // leave the request waiting.
                if (pendingAction != null && pendingAction!!.threadId == pageModel.title) {
                    applyPendingAction(holder)
                }
            }
        }
    }

    private fun applyPendingAction(holder: DynamicsVideoViewHolder) {
        pendingAction?.let {
            holder.setCommentInput(it)
            // Clearing it here keeps later binds of the same page from opening the comment input
            // again.
            pendingAction = null
        }
    }
}
