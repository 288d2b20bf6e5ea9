/*
 * Header for a recommended drama. It binds the cover, title, an update or episode status line, a
 * remark view and a follow button from a DetailPageItem, and handles share and title clicks.
 * bindDrama stores the item that the later share, open and logging calls read. The follow button's
 * callback sets pendingSubscribeShow, which makes the next bindSubscribe keep the button visible
 * once instead of hiding an already-followed drama. setLogProver passes the provider on to the
 * follow and remark views, and onResume only forwards to the remark view.
 */
package com.baidu.drama.app.detail.view

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.drama.Application
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.entity.DetailPageItem
import com.baidu.drama.app.detail.entity.SubscribeInfo
import com.baidu.drama.app.detail.log.DetailLogReporter
import com.baidu.drama.app.popular.view.SubscribleDramaView
import com.baidu.drama.app.scheme.launcher.SchemeLauncher
import com.baidu.drama.app.share.ShareHelper
import com.baidu.drama.app.share.ShareReporter
import com.baidu.drama.app.share.ShareType
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.hao123.framework.widget.ToastUtil
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView
import common.share.BaiduException
import common.share.ShareCallback
import common.share.social.SharePlatform
import org.json.JSONArray
import org.json.JSONObject

/**
 * 推荐短剧顶部的信息头
 */
class RecommendTopDetailView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int = 0)
    : ConstraintLayout(context, attributeSet, defStyleAttr) {
    private var coverView: SimpleDraweeView? = null
    private var titleView: TextView? = null
    private var statusView: TextView? = null
    private var remarkView: RecommendCommentView? = null
    private var subscribeView: SubscribleDramaView? = null
    private var shareView: TextView? = null
    private var dramaInfo: DetailPageItem? = null
    private var logProvider: PageInfoProvider? = null
    /**
     * True between a follow toggle and the next bindSubscribe that has non-null info, which
     * consumes it.
     */
    private var pendingSubscribeShow = false

    companion object {
        /**
         * Computed once from the application context; they are passed to resize below as the
         * cover's width (112dp) and height (130dp).
         */
        private val COLLAPSED_HEIGHT = DisplayUtils.dip2px(Application.getInstance(), 112f)
        private val EXPORTED_HEIGHT = DisplayUtils.dip2px(Application.getInstance(), 130f)
    }

    init {
        LayoutInflater.from(this.context).inflate(R.layout.view_drama_recommend_top_view, this)
        coverView = findViewById(R.id.drama_cover)
        titleView = findViewById(R.id.drama_title)
        statusView = findViewById(R.id.drama_status_info)
        remarkView = findViewById(R.id.drama_remark)
        subscribeView = findViewById(R.id.trace_btn)
        subscribeView?.setTextColor(R.color.color_btn_gradient_start, R.color.color_btn_gradient_end)
        subscribeView?.setBoldText()
        // Each follow toggle reports the drama id with the subscribe value held at that moment,
        // then arms pendingSubscribeShow.
        subscribeView?.setISubscribleDramaUbcProxy { _, _, _ ->
            DetailLogReporter.reportFollowToggle(logProvider, dramaInfo?.dramaId, dramaInfo?.status?.subscribeInfo?.subscribe)
            pendingSubscribeShow = true
        }
        shareView = findViewById(R.id.drama_share)

        // The share tap is logged before the dialog opens, even when the drama has no share info
        // and shareDrama does nothing.
        shareView?.setOnClickListener {
            DetailLogReporter.reportShare(logProvider, dramaInfo?.dramaId)
            shareDrama()
        }
        titleView?.setOnClickListener { openDrama() }
    }

    fun logExposure() {
        logSubscribeExposure()
        remarkView?.logClick()
    }

    fun bindDrama(drama: DetailPageItem?) {
        this.dramaInfo = drama
        // Title and status are set only inside this block, so an item without extra leaves both
        // views unchanged.
        drama?.extra?.let {
            if (!TextUtils.isEmpty(it.desc)) {
                DraweeImageLoader.with(context).load(it.desc).resize(COLLAPSED_HEIGHT, EXPORTED_HEIGHT).into(coverView)
            }
            dramaInfo?.status?.let { status ->
                titleView?.text = status.title
                // The update-time text wins only when it is non-empty and serializingStatus is 0;
                // any other status, or empty text, shows the episode count string.
                if (!TextUtils.isEmpty(status.updateTimeText) && status.serializingStatus == 0) {
                    statusView?.text = status.updateTimeText
                } else {
                    statusView?.text = status.episodeCountStr
                }
            }
        }
        drama?.playInfo?.let {
            remarkView?.bindEntity(it)
        }
        // Missing status or subscribe info leaves the follow button in whatever state it had.
        drama?.status?.let {
            it.subscribeInfo?.let {
                bindSubscribe(it)
            }
        }
    }

    fun setLogProver(provider: PageInfoProvider?) {
        this.logProvider = provider
        subscribeView?.setLogProvider(this.logProvider)
        remarkView?.setLogProvider(this.logProvider)
    }

    fun bindSubscribe(subscribeInfo: SubscribeInfo?) {
        if (subscribeInfo != null) {
            // Right after a toggle the button stays visible with the new info, so the user still
            // sees it after following.
            if (pendingSubscribeShow) {
                subscribeView?.visibility = View.VISIBLE
                subscribeView?.setDramaSubscribeInfo(subscribeInfo)
                pendingSubscribeShow = false
            } else {
                // A null subscribe counts as 0 (not followed).
                val subscribe = subscribeInfo.subscribe ?: 0
                // With no pending toggle, a drama that is both isShow and followed (subscribe ==
                // 1) hides the button. For example, isShow with subscribe 0, or subscribe 1
                // without isShow, keeps it visible.
                if (subscribeInfo.isShow && subscribe == 1) {
                    subscribeView?.visibility = View.GONE
                } else {
                    subscribeView?.visibility = View.VISIBLE
                    subscribeView?.setDramaSubscribeInfo(subscribeInfo)
                }
            }
        }
    }

    /**
     * Follow exposure is reported only while the button is visible, so a hidden button logs
     * nothing.
     */
    private fun logSubscribeExposure() {
        if (subscribeView?.visibility == View.VISIBLE) {
            DetailLogReporter.reportFollow(logProvider, dramaInfo?.dramaId)
        }

    }

    /**
     * Does nothing when the drama has no share info; the title, summary, image, link and type all
     * come from that info.
     */
    private fun shareDrama() {
        dramaInfo?.status?.shareInfo?.let {
            val shareHelper = ShareHelper(context)
            shareHelper.setTitle(it.title)
            shareHelper.setSummary(it.text)
            shareHelper.setImageUrl(it.poster)
            shareHelper.setLinkUrl(it.url)
            shareHelper.setType(it.shareType)
            shareHelper.showShareDialog(context)
            shareHelper.setShareCallback(ShareToastCallback())
            shareHelper.setTrackListener(object : ShareHelper.ShareTrackListener {
                // Each share to a platform is reported twice: once to the detail log with the
                // platform name, and once to the share reporter as a drama share.
                override fun track(platform: Int, msg: String?) {
                    val act = SharePlatform.getPlatformName(platform)
                    DetailLogReporter.reportShareTo(logProvider, act, dramaInfo?.dramaId)
                    // share report
                    ShareReporter.reportShare(dramaInfo?.dramaId, ShareType.DRAMA.value)
                }
            })
        }
    }

    /**
     * Needs a non-null cmd; the previous page and subpage from the log provider go with it as
     * extras, and are null when no provider is set.
     */
    private fun openDrama() {
        dramaInfo?.status?.cmd?.let {
            val dramaExtras = Bundle()
            dramaExtras.putString("prepage", logProvider?.page)
            dramaExtras.putString("presubpage", logProvider?.subpage)
            val schemeURI: String? = dramaInfo?.status?.cmd
            SchemeLauncher.launchSchemeWithExtras(context, schemeURI, dramaExtras)
        }
    }

    fun onResume() {
        remarkView?.onResume()
    }

    /**
     * All three completion callbacks show the same success toast; cancel and error each show their
     * own message.
     */
    class ShareToastCallback : ShareCallback {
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
