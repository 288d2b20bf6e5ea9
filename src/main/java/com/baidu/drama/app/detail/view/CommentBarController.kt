/*
 * Keeps the comment bar under a detail page in step with the bound episode's comment count and
 * opens comment dialogs from it. Taps on the bar's text, icon or expand area open a list dialog
 * through showCommentDialog. showCommentDialogForEntity opens a detail dialog for a given thread.
 * Both dialogs send their callbacks back into onCommentCountChanged and mListener. bindEntity must
 * run first: the list dialog does nothing without a bound entity, and the count shown on the bar
 * is read from that entity's interactInfo and changed there.
 */
package com.baidu.drama.app.detail.view

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.util.DetailUtils
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.hao123.framework.widget.ToastUtil
import com.baidu.mv.drama.R
import com.pridatec.listener.CommentActionListener
import com.pridatec.listener.CommentDataCallback
import com.pridatec.dialog.CommentDialog
import com.pridatec.model.CommentData
import com.pridatec.outcomment.OutCommentToggleListener
import com.pridatec.support.CommentPrefs

/**
 * 评论条 controller
 */
class CommentBarController(rootView: ViewGroup) {

    private var entity: EpisodeDetail? = null
    private var commentDialog: CommentDialog? = null
    private var draft: String? = null

    var mListener: BottomInteractContainerLayout.InteractListener? = null
    private val context: Context = rootView.context
    private var commentText: TextView? = null

    init {
        commentText = rootView.findViewById(R.id.detail_bottom_comment_text)
        // One listener is shared by all three views, so each tap is debounced by isFastClick,
        // reported to mListener and then opens the list dialog with empty ids.
        var showListener = View.OnClickListener {
            if (DisplayUtils.isFastClick()) {
                return@OnClickListener
            }
            mListener?.onCommentRequested(entity, false)
            showCommentDialog("", "", "", "")
        }
        rootView.findViewById<View>(R.id.comment_expand_area_view)?.setOnClickListener(showListener)
        commentText?.setOnClickListener(showListener)
        rootView.findViewById<View>(R.id.detail_bottom_comment_icon)?.setOnClickListener(showListener)
    }

    /**
     * 显示评论列表弹窗
     */
    fun showCommentDialog(threadId: String?, parentId: String?, parentUser: String?, extra: String?, isCommentTipRequested: Boolean = false) {
        // Each call builds a new dialog and replaces the stored reference, so only the most recent
        // dialog is held.
        commentDialog = CommentDialog(context)
        // Nothing is built or shown until bindEntity has supplied an entity.
        if (entity != null) {
            entity?.authorInfo?.let {
                commentDialog?.setProductUrl(it.uk)
            }
            commentDialog?.showList(object : CommentActionListener {
                override fun onAvatarClick() {
                }

                override fun onCommentsLoaded() {
                }

                override fun onCommentDeleted(isReply: Boolean, clickType: String) {
                }

                override fun onLoadFinished(updatedCommentNum: Int) {
                    // Refreshes the bar label from the entity's stored commentNum and falls back
                    // to the literal label when formatCount returns null.
                    if (entity != null && entity!!.episode != null) {
                        entity!!.episode?.interactInfo?.let {
                            val comment = DetailUtils.formatCount(it.commentNum.toLong())
                            commentText?.text = comment ?: "评论"
                            mListener?.onTip(entity?.videoInfo?.threadId, it.commentNum)
                        }
                    }
                }

                override fun onLikeClick() {
                    mListener?.onVideoChanged(entity)
                }

                override fun onCommentCountChanged(isAddEvent: Boolean, updatedCommentNum: Int) {
                    this@CommentBarController.onCommentCountChanged(isAddEvent, updatedCommentNum)
                }

                override fun onInputChanged(draft: String) {
                    mListener?.onIdChanged(draft)
                }

                override fun onShow(on: Boolean) {
                    mListener?.onCommentSwitched(entity, on)
                }

                override fun onDismiss(on: Boolean) {
                    mListener?.onDanmakuToggle(on)
                }

                override fun onPublished() {
                    // Clears the held draft once a comment is posted.
                    draft = null
                    mListener?.onDetailLoaded(entity)
                }

            })
            // The label index is advanced before the label is read.
            CommentPrefs.nextInputLabelIndex()
            commentDialog?.setDefaultTitle(CommentPrefs.getCommentInputLabel())
            // The thread id comes from the bound entity's videoInfo, and showWithParams is skipped
            // when videoInfo is null.
            entity?.videoInfo?.let {
                commentDialog?.showWithParams(it.threadId, parentId, parentUser, null, extra, isCommentTipRequested)
            }
            commentDialog?.setOutCommentListener(object : OutCommentToggleListener {
                override fun onToggle(checked: Boolean) {
                    mListener?.onDanmakuVisible(checked)
                }
            })
        }
    }

    /**
     * 展示评论弹窗
     */
    fun showCommentDialogForEntity(threadId: String?, parentId: String?, parentUser: String?, isCommentTipRequested: Boolean) {
        // Uses a local dialog that is not stored in commentDialog, and takes its thread id from
        // the argument instead of the entity.
        val dialog = CommentDialog(context)
        entity?.authorInfo?.uk?.let {
            dialog.setProductUrl(it)
        }
        dialog.showDetail(object : CommentActionListener {
            override fun onCommentDeleted(isReply: Boolean, clickType: String) {
            }

            override fun onAvatarClick() {
            }

            override fun onCommentsLoaded() {
            }

            override fun onLoadFinished(updatedCommentNum: Int) {
            }

            override fun onCommentCountChanged(isAddEvent: Boolean, updatedCommentNum: Int) {
                this@CommentBarController.onCommentCountChanged(isAddEvent, updatedCommentNum)
            }

            override fun onInputChanged(draft: String) {
            }

            override fun onShow(on: Boolean) {
                mListener?.onCommentSwitched(entity, on)
            }

            override fun onDismiss(on: Boolean) {
                mListener?.onDanmakuToggle(on)
            }

            override fun onPublished() {
                mListener?.onDetailLoaded(entity)
            }

            override fun onLikeClick() {
                mListener?.onVideoChanged(entity)
            }
        }, EmptyDraftCallback(dialog))
        dialog.showWithParams(threadId, parentId, parentUser, null, "", isCommentTipRequested)
    }

    /**
     * 评论数量的改变, true - added, false - deleted
     */
    fun onCommentCountChanged(bool: Boolean, amount: Int) {
        entity?.episode?.interactInfo?.let {
            if (bool) {
                it.commentNum++
            } else {
                it.commentNum -= (amount + 1)
                ToastUtil.showText(context.resources.getString(R.string.comment_delete_sucess))
            }
            val comment = DetailUtils.formatCount(it.commentNum.toLong())
            // Falls back to the string resource when formatCount returns null.
            commentText?.text = comment ?: context.getText(R.string.land_comment_button_text)
            mListener?.onTip(entity?.videoInfo?.threadId, it.commentNum)
        }
    }

    /**
     * Stores the entity for later dialogs and count updates, and sets the bar label right away
     * when interactInfo is present.
     */
    fun bindEntity(entity: EpisodeDetail) {
        this.entity = entity

        entity.episode?.interactInfo?.let {
            val comment = DetailUtils.formatCount(it.commentNum.toLong())
            commentText?.text = comment ?: context.getText(R.string.land_comment_button_text)
        }
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either one dismisses the dialog.
     * Added replies are ignored.
     */
    class EmptyDraftCallback(private val dialog: CommentDialog) : CommentDataCallback {

        override fun onCommentRemoved(repliedContent: String?, cachedDraft: String?) {
            if (TextUtils.isEmpty(repliedContent)) {
                dialog.dismiss()
            }
        }

        override fun onReplyAdded(childData: CommentData.CommentItem.Reply, parentId: String) {
        }
    }
}
