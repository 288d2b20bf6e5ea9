/*
 * Shows a content item's author avatar and its like, comment and share controls, and runs each of
 * those actions. bind stores the entity and redraws the avatar, follow state, like count and
 * comment count from it. Every tap handler reads that stored entity again, so call bind before the
 * controls are used; a missing entity or field makes the handlers return quietly. togglePraise and
 * the comment dialog callback change the entity's counts in place and then tell interactCallback.
 * Likes and follows first check login, and after a successful login the same action runs.
 */
package com.baidu.drama.app.dynamics.detail.video

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.baidu.drama.app.api.LoginRetryCallback
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.config.DetailParam
import com.baidu.drama.app.detail.util.DetailUtils
import com.baidu.drama.app.detail.view.DetailAvatarView
import com.baidu.drama.app.detail.view.LottieAnimationWrapper
import com.baidu.drama.app.detail.view.StatusViewController
import com.baidu.drama.app.dynamics.entity.DynamicDetailEntity
import com.baidu.drama.app.follow.FollowRequests
import com.baidu.drama.app.follow.entity.FollowInfo
import com.baidu.drama.app.login.LoginCallback
import com.baidu.drama.app.login.LoginConfig
import com.baidu.drama.app.login.LoginFlow
import com.baidu.drama.app.login.UserEntity
import com.baidu.drama.app.scheme.launcher.SchemeLauncher
import com.baidu.drama.app.share.ShareHelper
import com.baidu.drama.app.share.ShareReporter
import com.baidu.drama.app.share.ShareType
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.hao123.framework.widget.ToastUtil
import com.baidu.mv.drama.R
import com.pridatec.listener.CommentActionListener
import com.pridatec.dialog.CommentDialog
import com.pridatec.support.CommentPrefs
import common.network.mvideo.ApiClient
import common.network.mvideo.ApiRequest
import common.network.mvideo.ResultListener
import common.share.BaiduException
import common.share.ShareCallback
import common.share.social.SharePlatform
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import java.util.LinkedList

class InteractLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), StatusViewController.StatusView {

    /**
     * These view fields are set once in init from the inflated layout and are nullable, so each
     * use is null-safe.
     */
    private var avatarView: DetailAvatarView?
    private var praiseIconView: LottieAnimationView?
    private var praiseTextView: TextView?
    private var commentTextView: TextView?
    private var praiseAnim: LottieAnimationWrapper?
    private var dynamicEntity: DynamicDetailEntity? = null
    /**
     * Assigned only after the share dialog has been shown.
     */
    private var shareHelper: ShareHelper? = null

    /**
     * Passed to every VideoLogger call and may stay null.
     */
    var logProvider: PageInfoProvider? = null
    /**
     * Called after a like toggle and after each comment-count change in the comment dialog.
     */
    var interactCallback: InteractCallback? = null

    init {
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_inteact_layout, this, true)
        avatarView = findViewById(R.id.avatar_view)

        // 点赞动画初始化
        praiseIconView = findViewById(R.id.praise_icon_view)
        // The !! throws during construction if the layout has no praise_icon_view.
        praiseAnim = LottieAnimationWrapper(praiseIconView!!)
        praiseAnim?.setImageAssetsFolder("images/")
        praiseAnim?.setAnimation("video_praise.json")

        praiseTextView = findViewById(R.id.praise_text_view)
        commentTextView = findViewById(R.id.comment_text_view)

        // Tapping the avatar opens the author page. Tapping its decoration starts a follow.
        avatarView?.setOnClickListener {
            onAvatarClick()
        }

        avatarView?.setIOnClickDecoraitionListener(object : DetailAvatarView.OnDecorationClickListener {
            override fun onDecorationClick() {
                onFollowClick()
            }
        })

        commentTextView?.setOnClickListener {
            onCommentClick()
        }

        // Each action's icon and text share one handler, so both pass through the same fast-click
        // guard.
        findViewById<View>(R.id.comment_icon_view)?.setOnClickListener {
            onCommentClick()
        }

        findViewById<View>(R.id.share_icon_view)?.setOnClickListener {
            onShareClick()
        }

        findViewById<View>(R.id.share_text_view)?.setOnClickListener {
            onShareClick()
        }

        praiseIconView?.setOnClickListener {
            onPraiseClick()
        }

        praiseTextView?.setOnClickListener {
            onPraiseClick()
        }
    }

    override fun show() {
        visibility = View.VISIBLE
    }

    /**
     * INVISIBLE keeps the view's space in the parent layout, unlike GONE.
     */
    override fun hide() {
        visibility = View.INVISIBLE
    }

    /**
     * A null entity still redraws: the avatar falls back to the default, and the like update
     * returns early because stat is null.
     */
    fun bind(entity: DynamicDetailEntity?) {
        dynamicEntity = entity
        val avatarUrl = entity?.authorInfo?.avatar
        if (!TextUtils.isEmpty(avatarUrl)) {
            avatarView?.setAvatar(avatarUrl)
        } else {
            avatarView?.showDefaultAvatar()
        }
        updateFollowState()
        updateLikeState()
        updateCommentCount()
    }

    private fun updateFollowState() {
        val uk = dynamicEntity?.authorInfo?.uk
        // Kotlin's equals on a nullable String treats two nulls as equal. The follow decoration is
        // hidden for the viewer's own content, and also when both uk values are null.
        if (uk.equals(UserEntity.get().uk)) {
            avatarView?.hideAnimView()
            return
        }
        val followInfo = dynamicEntity?.authorInfo?.followInfo
        // With no followInfo the avatar keeps whatever follow state it showed before.
        followInfo?.let { avatarView?.setFollowState(it) }
    }

    fun updateLikeState() {
        // Returns without touching the views when stat is missing, so the old text and animation
        // frame stay.
        val stat = dynamicEntity?.stat ?: return
        val likeCount = dynamicEntity?.origin?.likeCount ?: 0
        val likeCountText = DetailUtils.formatCount(likeCount.toLong())
        praiseAnim?.showEndFrame(stat.isLiked)
        // formatCount may return null. The plain praise label is shown in that case.
        praiseTextView?.text = likeCountText ?: context.getText(R.string.land_video_praise)
    }

    fun updateCommentCount() {
        val commentCount = dynamicEntity?.origin?.commentCount ?: 0
        updateCommentText(commentCount.toLong())
    }

    private fun onAvatarClick() {
        VideoLogger.reportAuthorClick(logProvider, dynamicEntity?.vid)
        jumpToAuthor()
    }

    /**
     * Public so other code can open the author page. A fast repeat tap does nothing.
     */
    fun jumpToAuthor() {
        if (DisplayUtils.isFastClick()) return
        val authorInfo = dynamicEntity?.authorInfo ?: return
        val ctx = context
        // When the detail activity's prepage is "my_other", the activity is finished and no scheme
        // is launched.
        if (ctx is MiniVideoDetailActivity && "my_other" == ctx.prepage) {
            ctx.finish()
            return
        }
        val bundle = Bundle()
        // The context must implement PageInfoProvider, or this cast throws.
        bundle.putString("prepage", (ctx as PageInfoProvider).page)
        bundle.putString("presubpage", ctx.prepage)
        SchemeLauncher.launchSchemeWithExtras(ctx, authorInfo.cmd, bundle)
    }

    /**
     * The follow tap is logged before the login check, so it is reported even if login is then
     * cancelled.
     */
    private fun onFollowClick() {
        if (DisplayUtils.isFastClick()) return
        VideoLogger.reportFollow(logProvider, dynamicEntity?.vid)
        val userEntity = UserEntity.get()
        if (userEntity.isLoginWithOutRefreshLoginInfo()) {
            follow()
        } else {
            LoginFlow.startLogin(context, object : LoginCallback {
                override fun onSuccess() {
                    follow()
                }

                override fun onCancel() {
                }
            })
        }
    }

    /**
     * Needs both authorInfo and its followInfo. Success and failure both redraw the avatar from
     * the followInfo object taken before the request.
     */
    private fun follow() {
        val authorInfo = dynamicEntity?.authorInfo ?: return
        val followInfo = authorInfo.followInfo ?: return
        avatarView?.showAnimView()
        val request = FollowInfo()
        request.authorInfo = dynamicEntity?.authorInfo
        FollowRequests.toggleFollow(request, object : FollowRequests.FollowCallback {
            override fun onSuccess() {
                val authorUk = authorInfo.uk ?: ""
                avatarView?.setFollowState(followInfo)
                // Posted on the default EventBus with type 1, the author uk (empty if null) and
                // isFans, so subscribers elsewhere can update.
                EventBus.getDefault().post(DetailParam(1, authorUk, followInfo.isFans))
            }

            override fun onFailure(errorNo: Int, errorMsg: String) {
                avatarView?.setFollowState(followInfo)
                ToastUtil.showText(errorMsg)
            }
        })
    }

    /**
     * A new ShareHelper is built on every tap from the entity's extra block. Without extra,
     * nothing happens and nothing is logged.
     */
    private fun onShareClick() {
        if (DisplayUtils.isFastClick()) return
        val btr = dynamicEntity?.extra ?: return
        VideoLogger.reportShare(logProvider, dynamicEntity?.vid)
        val shareHelper = ShareHelper(context)
        shareHelper.setTitle(btr.title)
        shareHelper.setSummary(btr.text)
        shareHelper.setImageUrl(btr.poster)
        shareHelper.setLinkUrl(btr.url)
        shareHelper.setType(btr.shareType)
        shareHelper.setStateListener(object : ShareHelper.ShareStateListener {
            override fun onDialogShown() {
            }

            override fun onDismiss() {
            }
        })
        // All three completion callbacks show the same success toast.
        shareHelper.setShareCallback(object : ShareCallback {
            override fun onComplete() {
                ToastUtil.showResource(R.string.poetize_share_success)
            }

            override fun onComplete(data: JSONObject) {
                ToastUtil.showResource(R.string.poetize_share_success)
            }

            override fun onJsonArray(data: JSONArray) {
                ToastUtil.showResource(R.string.poetize_share_success)
            }

            override fun onCancel() {
                ToastUtil.showResource(R.string.poetize_share_canceled)
            }

            override fun onError(ex: BaiduException) {
                ToastUtil.showResource(R.string.share_failed)
            }
        })
        shareHelper.setTrackListener(object : ShareHelper.ShareTrackListener {
            // Maps the platform code to a name for VideoLogger and reports the share as
            // ShareType.VIDEO.
            override fun track(who: Int, url: String) {
                val platform = SharePlatform.getPlatformName(who)
                VideoLogger.reportShareTo(logProvider, dynamicEntity?.vid, platform)
                ShareReporter.reportShare(dynamicEntity?.vid, ShareType.VIDEO.value)
            }
        })
        shareHelper.showShareDialog(context)
        this.shareHelper = shareHelper
    }

    private fun onCommentClick() {
        if (DisplayUtils.isFastClick()) return
        VideoLogger.reportComment(logProvider, dynamicEntity?.vid)
        showCommentDialog()
    }

    /**
     * Returns silently unless the author uk and the entity title are both present. openInput is
     * passed last to showWithParams.
     */
    fun showCommentDialog(openInput: Boolean = false) {
        val authorInfo = dynamicEntity?.authorInfo ?: return
        val productUk = authorInfo.uk ?: return
        val dramaName = dynamicEntity?.title ?: return
        val commentDialog = CommentDialog(context)
        commentDialog.setProductUrl(productUk)
        commentDialog.showList(object : CommentActionListener {
            override fun onAvatarClick() {
            }

            // On success the stored total goes up by one. Otherwise it goes down by count + 1 and
            // the deletion toast is shown. For example, a total of 10 with success false and count
            // 2 becomes 10 - 3 = 7.
            override fun onCommentCountChanged(success: Boolean, count: Int) {
                var commentTotalCount = dynamicEntity?.origin?.commentCount ?: 0
                if (success) {
                    commentTotalCount += 1
                } else {
                    commentTotalCount -= (count + 1)
                }
                if (!success) {
                    ToastUtil.showText(context.resources.getString(R.string.comment_delete_sucess))
                }
                updateCommentText(commentTotalCount.toLong())
                // Writing the total back makes updateCommentCount and the next callback start from
                // the new value.
                dynamicEntity?.origin?.commentCount = commentTotalCount
                interactCallback?.onCommentChanged()
            }

            // Only the text changes here. The entity's commentCount stays as it was.
            override fun onLoadFinished(count: Int) {
                updateCommentText(count.toLong())
            }

            override fun onCommentsLoaded() {
            }

            override fun onPublished() {
            }

            override fun onShow(shown: Boolean) {
            }

            override fun onLikeClick() {
            }

            override fun onInputChanged(draft: String) {
            }

            override fun onDismiss(shown: Boolean) {
            }

            override fun onCommentDeleted(success: Boolean, clickType: String) {
            }
        })
        // The index moves forward before the label is read, so each call reads the next label.
        CommentPrefs.nextInputLabelIndex()
        commentDialog.setDefaultTitle(CommentPrefs.getCommentInputLabel())
        commentDialog.showWithParams(dramaName, "", "", null, "", openInput)
    }

    private fun updateCommentText(comment_count_num: Long) {
        val count = DetailUtils.formatCount(comment_count_num)
        commentTextView?.text = count ?: context.getText(R.string.land_comment_button_text)
    }

    /**
     * A running like animation is cancelled before toggling. loginTag is set only on the
     * logged-out path, before login starts.
     */
    private fun onPraiseClick() {
        if (DisplayUtils.isFastClick()) return
        val userEntity = UserEntity.get()
        if (userEntity.isLoginWithOutRefreshLoginInfo()) {
            praiseAnim?.cancelAnimation()
            togglePraise()
        } else {
            LoginConfig.loginTag = "bf_skr"
            LoginFlow.startLogin(context, object : LoginCallback {
                override fun onSuccess() {
                    praiseAnim?.cancelAnimation()
                    togglePraise()
                }

                override fun onCancel() {
                }
            })
        }
    }

    /**
     * Updates the like state at once, before the server replies. For example, likeCount 5 becomes
     * 4 when liked and 6 when not, and 0 stays 0 when liked. The animation reset, the log flag and
     * op_type (2 if liked, 1 otherwise) all read the old isLiked. stat.like is written last for
     * that reason, and moving it earlier would flip all three.
     */
    fun togglePraise() {
        val dynamicDetailEntity = dynamicEntity ?: return
        val stat = dynamicDetailEntity.stat ?: return
        val origin = dynamicDetailEntity.origin ?: return
        val praise_vid = dynamicDetailEntity.vid ?: return
        val likeCountNum = origin.likeCount ?: 0
        val newLikeCount = if (stat.isLiked) (likeCountNum - 1).coerceAtLeast(0) else likeCountNum + 1

        origin.likeCount = newLikeCount
        praiseAnim?.setAnimationReset(stat.isLiked)
        val likeCountText = DetailUtils.formatCount(newLikeCount.toLong())
        praiseTextView?.text = likeCountText ?: context.getText(R.string.land_video_praise)
        VideoLogger.reportUpvote(logProvider, dynamicEntity, !stat.isLiked)
        // The request starts before stat.like changes, but its reply arrives later through a
        // callback.
        praise(if (stat.isLiked) 2 else 1, praise_vid)
        stat.like = if (stat.isLiked) 0 else 1
        interactCallback?.onPraiseChanged()
    }

    /**
     * Sends op_type and vid to interact/videoLike. LoginRetryCallback takes a result listener and
     * a login callback.
     */
    private fun praise(op_type: Int, vid: String) {
        val params = LinkedList<Pair<String, String>>()
        val request = object : ApiRequest {
            override fun getPath(): String {
                return "interact/videoLike"
            }

            override fun getParameters(): List<Pair<String, String>>? {
                params.add(Pair.create("op_type", op_type.toString()))
                params.add(Pair.create("vid", vid))
                return params
            }
        }
        ApiClient.getInstance().send(request, LoginRetryCallback(object : ResultListener {
            override fun onSuccess(`object`: JSONObject) {
                try {
                    val resCode = `object`.getInt("errno")
                    // errno 0 redraws from the entity that togglePraise already changed. Any other
                    // errno, or a missing errno that makes getInt throw, shows the failure toast.
                    // The local count and stat are left as they are.
                    if (resCode == 0) {
                        updateLikeState()
                    } else {
                        ToastUtil.showResource(R.string.land_video_praise_fail)
                    }
                } catch (e: Exception) {
                    ToastUtil.showResource(R.string.land_video_praise_fail)
                }
            }

            override fun onFailure(ex: Exception) {
                ToastUtil.showResource(R.string.land_video_praise_fail)
            }
        }, object : LoginCallback {
            override fun onSuccess() {
                // After a successful re-login the same request is sent again with the same op_type
                // and vid.
                praise(op_type, vid)
            }

            override fun onCancel() {
                // If the user cancels re-login, a hint toast is shown for 3000 ms.
                ToastUtil.showResourceWithDuration(R.string.re_login_hint, 3000)
            }
        }))
    }
}
