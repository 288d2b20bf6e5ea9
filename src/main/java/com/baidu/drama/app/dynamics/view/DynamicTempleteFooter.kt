/*
 * Builds the bottom bar of a dynamic item, with a like count, a comment count and a share action.
 * After inflation, the like Lottie view is wrapped and a VideoPraiseController is built around it
 * as the default action handler. That controller reports back through mInteractCallBack, which
 * rewrites the like text, or redraws it from the bound entity when a request fails. bindEntity
 * stores the entity and its entityId for the click handlers. Each click logs a stat through
 * mLogProvider, then hands off to mInteractHandleProxy or mCommentClickListener.
 */
package com.baidu.drama.app.dynamics.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.util.DetailUtils
import com.baidu.drama.app.detail.view.LottieAnimationWrapper
import com.baidu.drama.app.dynamics.callback.DynamicActionListener
import com.baidu.drama.app.dynamics.callback.DynamicResultCallback
import com.baidu.drama.app.dynamics.callback.VideoPraiseController
import com.baidu.drama.app.dynamics.entity.DynamicEntity
import com.baidu.drama.app.dynamics.stats.DynamicStats
import com.baidu.mv.drama.R

/**
 * 底部  点赞、评论、分享
 */
class DynamicTempleteFooter : LinearLayout {

    var mPraiseController: LottieAnimationWrapper? = null
    private var praiseContainer: FrameLayout? = null
    private var praiseLottie: LottieAnimationView? = null
    private var praiseText: TextView? = null
    private var shareContainer: LinearLayout? = null
    private var shareIcon: ImageView? = null
    private var commentContainer: LinearLayout? = null
    private var commentText: TextView? = null
    private var entityId: String? = null
    private var dynamicEntity: DynamicEntity? = null

    var mLogProvider: PageInfoProvider? = null
    /**
     * Set in initialize() only when the Lottie view exists; assigning it later replaces the
     * handler used by the like and share clicks.
     */
    var mInteractHandleProxy: DynamicActionListener? = null
    var mCommentClickListener: CommentClickListener? = null

    /**
     * Property initializers run before the constructor body, so this object already exists when
     * initialize() passes it to VideoPraiseController.
     */
    val mInteractCallBack = object : DynamicResultCallback {
        override fun onSuccess() {

        }

        override fun onFail(message: String?) {
            // Restores the like state and count stored on the bound entity.
            updatePraise(dynamicEntity)
        }

        override fun onPraiseCountChanged(countText: String?) {
            // Only the shown text changes here; the entity's likeCountStr keeps its old value.
            praiseText?.text = countText
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        initialize()
    }

    private fun initialize() {
        LayoutInflater.from(context).inflate(R.layout.view_dynamic_footer, this)
        praiseContainer = findViewById(R.id.detail_praise_container)
        praiseLottie = findViewById(R.id.detail_praise_lottie)
        praiseText = findViewById(R.id.detail_praise_text)
        commentContainer = findViewById(R.id.detail_comment_container)
        commentText = findViewById(R.id.detail_bottom_comment_text)
        shareIcon = findViewById(R.id.detail_bottom_share_icon)
        shareContainer = findViewById(R.id.detail_share_container)

        // If the layout lacks the Lottie view, no wrapper or default handler is created, and like
        // clicks do nothing unless a handler is assigned.
        praiseLottie?.let {
            mPraiseController = LottieAnimationWrapper(it)
            mPraiseController?.setImageAssetsFolder("dynamic/")
            mPraiseController?.setAnimation("dynamics_praise_big.json")
            mInteractHandleProxy = VideoPraiseController(it.context, mPraiseController, mInteractCallBack)
        }
        setupClickListeners()
    }

    fun bindEntity(entity: DynamicEntity?) {
        // A null entity clears the stored entity and id but leaves both count texts unchanged.
        entityId = entity?.entityId
        dynamicEntity = entity
        updatePraise(dynamicEntity)
        entity?.interactInfo?.let {
            val commentStr = DetailUtils.formatCount(it.commentCount.toLong())
            // When formatCount returns null, the comment label is shown instead of a number.
            commentText?.text = commentStr ?: context.getText(R.string.land_comment_button_text)
        }
    }

    private fun setupClickListeners() {
        praiseContainer?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // stats show ahead
                dynamicEntity?.let {
                    // Logged before the handler runs, so it records the like state as it was
                    // before the click; a missing likeInfo counts as not liked.
                    DynamicStats.logUpvote(mLogProvider, it.dynamicId, it.likeInfo?.isLiked ?: false)
                }
                mInteractHandleProxy?.onDynamicSelected(dynamicEntity)
            }
        })
        shareContainer?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The share only happens when the hosting Context implements PageInfoProvider,
                // although the log and the handler receive mLogProvider, not the context.
                if (context is PageInfoProvider) {
                    DynamicStats.logShare(mLogProvider, entityId)
                    mInteractHandleProxy?.onDynamicAction(mLogProvider, dynamicEntity, entityId)
                }
            }
        })
        commentContainer?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                DynamicStats.logComment(mLogProvider, dynamicEntity?.dynamicId)
                mCommentClickListener?.onCommentClick()
            }
        })
    }

    private fun updatePraise(entity: DynamicEntity?) {
        entity?.let {
            // A missing interactInfo counts as zero likes.
            val praiseCnt = it.interactInfo?.likeCount ?: 0
            val praiseCntStr = DetailUtils.formatCount(praiseCnt.toLong())

            mPraiseController?.showEndFrame(entity.likeInfo?.isLiked ?: false)
            praiseText?.text = praiseCntStr ?: context.getText(R.string.land_video_praise)

            // Writes the formatted count back onto the entity; this is skipped when interactInfo
            // is null.
            it.interactInfo?.likeCountStr = praiseCntStr
        }
    }

    /**
     * Implemented by the host; called after the comment stat is logged.
     */
    interface CommentClickListener {
        abstract fun onCommentClick()
    }
}
