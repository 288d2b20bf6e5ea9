/*
 * Base for the like and share actions on a dynamic item, where each subclass only supplies
 * sendPraise for its own endpoint. onDynamicSelected goes to requestPraise, which runs
 * updatePraise at once if the user is logged in, or after a login flow succeeds. updatePraise
 * flips the entity's like flag and count in place, resets the animation, pushes the formatted
 * count to praiseView and then calls sendPraise with 1 to like or 2 to unlike. onDynamicAction
 * fills the shared ShareHelper from the entity's shareInfo, opens the dialog, and attaches result
 * toasts and a tracker that reports each share.
 */
package com.baidu.drama.app.dynamics.callback

import android.content.Context
import com.baidu.drama.Application
import com.baidu.drama.app.applog.LogEventBuilder
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.util.DetailUtils
import com.baidu.drama.app.detail.view.LottieAnimationWrapper
import com.baidu.drama.app.dynamics.entity.DynamicEntity
import com.baidu.drama.app.login.LoginCallback
import com.baidu.drama.app.login.LoginConfig
import com.baidu.drama.app.login.LoginFlow
import com.baidu.drama.app.login.UserEntity
import com.baidu.drama.app.share.ShareHelper
import com.baidu.drama.app.share.ShareReporter
import com.baidu.drama.app.share.ShareType
import com.baidu.hao123.framework.widget.ToastUtil
import com.baidu.mv.drama.R
import common.log.LogParams
import common.share.BaiduException
import common.share.social.SharePlatform
import org.json.JSONArray
import org.json.JSONObject

/**
 * 分享和点赞控制器
 */
abstract class PraiseController(
        private val context: Context,
        val mPraiseController: LottieAnimationWrapper?,
        val praiseView: DynamicResultCallback?) : DynamicActionListener {

    /**
     * A single helper is reused by every onDynamicAction, so each share overwrites the title,
     * text, image, link and type left by the previous one.
     */
    private val shareHelper: ShareHelper = ShareHelper((context))

    override fun onDynamicSelected(dynamicEntity: DynamicEntity?) {
        requestPraise(dynamicEntity)
    }

    override fun onDynamicAction(pageInfoProvider: PageInfoProvider?, dynamicEntity: DynamicEntity?, dynamicId: String?) {
        val shareInfo = dynamicEntity?.shareInfo
        // Without shareInfo nothing happens and no dialog is shown.
        if (shareInfo != null) {
            shareHelper.setTitle(shareInfo.title)
            shareHelper.setSummary(shareInfo.text)
            shareHelper.setImageUrl(shareInfo.poster)
            shareHelper.setLinkUrl(shareInfo.url)
            shareHelper.setType(shareInfo.shareType)
            shareHelper.showShareDialog(context)
            shareHelper.setShareCallback(ShareCallback())
            shareHelper.setTrackListener(object : ShareHelper.ShareTrackListener {
                override fun track(platform: Int, text: String?) {
                    // Reports with the dynamicId argument, while the applog event below takes the
                    // item id from the entity itself.
                    ShareReporter.reportShare(dynamicId, ShareType.DYNAMIC.value)
                    // 上报applog的shareto事件
                    val logParams = LogParams.create().withItemId(dynamicEntity?.dynamicId)
                            .withSubpage(pageInfoProvider?.subpage)
                    // The platform number from the share SDK is turned into a name for the log,
                    // and the location is sent as an empty string.
                    logParams.withName(SharePlatform.getPlatformName(platform))
                            .withLoc("")

                    LogEventBuilder.create(pageInfoProvider).asClick()
                            .withValue("shareto")
                            .withExtra(logParams)
                            .send("1195")
                }
            })
        }
    }

    /**
     * 请求点赞
     */
    private fun requestPraise(dynamicEntity: DynamicEntity?) {
        val userEntity = UserEntity.get()
        // When already logged in, the toggle happens right away without refreshing the login info.
        if (userEntity.isLoginWithOutRefreshLoginInfo) {
            mPraiseController?.cancelAnimation()
            val id = dynamicEntity?.likeInfo?.id
            updatePraise(id, dynamicEntity)
        } else {
            // The tag is set before starting login; if login is cancelled, neither the entity nor
            // the server is touched.
            LoginConfig.loginTag = "bf_skr"
            LoginFlow.startLogin(Application.get(), object : LoginCallback {
                override fun onSuccess() {
                    // These are the same steps as the logged-in branch, run only once login
                    // succeeds.
                    mPraiseController?.cancelAnimation()
                    val id = dynamicEntity?.likeInfo?.id
                    updatePraise(id, dynamicEntity)
                }

                override fun onCancel() {
                    // do nothing
                }
            })
        }
    }

    /**
     * 设置点赞
     */
    private fun updatePraise(id: String?, dynamicEntity: DynamicEntity?) {
        dynamicEntity?.let {
            // The return leaves updatePraise entirely, so if either info is missing nothing
            // changes and nothing is sent.
            val likeInfo = it.likeInfo ?: return
            val dynamicInteractInfo = it.interactInfo ?: return
            // A null count is treated as 0.
            var currentLikeCount = dynamicInteractInfo.likeCount ?: 0
            val liked = likeInfo.isLiked
            // Worked example: a liked item with count 0 stays at max(0, -1) = 0, and an unliked
            // item with count 5 becomes 6.
            currentLikeCount = if (likeInfo.isLiked) Math.max(0, currentLikeCount - 1) else currentLikeCount + 1
            dynamicInteractInfo.likeCount = currentLikeCount
            // liked still holds the state before the toggle, so the animation reset and the flag
            // below follow the old state.
            likeInfo.like = if (liked) 0 else 1
            mPraiseController?.setAnimationReset(liked)
            val likeCountStr = DetailUtils.formatCount(currentLikeCount.toLong())
            // If formatCount gives null, the land_video_praise text is shown instead of a number.
            praiseView?.onPraiseCountChanged(likeCountStr ?: (Application.get().getText(R.string.land_video_praise) as String))
            // The flag comes from the old state: 2 if the item was liked (unlike), otherwise 1
            // (like).
            sendPraise(if (liked) 2 else 1, id)
        }
    }

    /**
     * Called after the local state is updated, and called again by subclasses after a login retry
     * succeeds.
     */
    abstract fun sendPraise(praiseFlag: Int, id: String?)

    /**
     * Maps share results to toasts, and all three completion forms show the same success message.
     */
    class ShareCallback : common.share.ShareCallback {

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
    }
}
