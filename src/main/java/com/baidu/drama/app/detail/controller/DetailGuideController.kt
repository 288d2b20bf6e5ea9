/*
 * Coordinates the first-use guides on the drama detail pager: a scroll-direction mask, a pause
 * hint, a speed hint and a delayed follow-drama tooltip. Each page bind clears whatever
 * PopGuideManager currently holds, then offers each guide in turn through tryShow. The listener
 * given to tryShow runs when the manager actually presents that guide, and showIfCurrent is called
 * to let it do so. Guide views are created lazily inside the attached container, so attach must
 * run before any bind. Watch time recorded in bindPageState feeds a session counter that gates the
 * tooltip.
 */
package com.baidu.drama.app.detail.controller

import android.app.Activity
import android.os.Build
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import com.baidu.drama.Application
import com.baidu.drama.app.applog.LogEventBuilder
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.config2.GuideConfig
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.entity.VideoType
import com.baidu.drama.app.detail.guide.PopGuideConfigOrder
import com.baidu.drama.app.detail.guide.PopGuideListener
import com.baidu.drama.app.detail.guide.PopGuideManager
import com.baidu.drama.app.detail.page.VideoDetailHolder
import com.baidu.drama.app.detail.playrecord.PlaybackStore
import com.baidu.drama.app.detail.view.NewUserGuideView
import com.baidu.drama.app.detail.view.NewUserPauseGuideView
import com.baidu.drama.app.detail.view.NewUserSpeedGuideView
import com.baidu.drama.app.privacy.PrivacyHelper
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.drama.infrastructure.widget.tips.TooltipFlags
import com.baidu.drama.infrastructure.widget.tips.TooltipView
import com.baidu.minivideo.widget.pager.DefaultPageCallback
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.ViewType
import com.baidu.minivideo.widget.pager.secondary.ContainerModel
import com.baidu.minivideo.widget.pager.PagerState.LayoutState
import com.baidu.minivideo.widget.pager.PagerState.ScrollInfo
import com.baidu.mv.drama.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * All Guide Control
 */
class DetailGuideController : DefaultPageCallback(), DetailPanel {

    /**
     * Both expose values are sent as the log value of event "1207": one for the scroll mask, one
     * for the tooltip.
     */
    companion object {
        const val EXPOSE_VALUE_GUIDE_LAYER = "guide_layer"
        const val EXPOSE_VALUE_FOLLOW_TIPS = "follow_tips"

        /**
         * These dp offsets are converted to pixels and negated in setAnchor, so they shift the
         * tooltip left and up from its target.
         */
        const val TOOLTIP_X_OFFSET_DP = 15f
        const val TOOLTIP_Y_OFFSET_DP = 3f
        /**
         * Delay between the manager presenting the subscribe guide and the tooltip task running on
         * the anchor view.
         */
        const val TOOLTIP_DELAY_MS = 500L
    }

    /**
     * Posted with a delay by showTooltipFor, which passes the same view as both anchorView and
     * targetView. Running it builds the tooltip, stores it in the controller, shows it above the
     * anchor and records the drama as shown.
     */
    private class TraceTooltipTask(
        private val anchorView: View,
        private val controller: DetailGuideController,
        private val targetView: View,
        private val metrics: DisplayMetrics,
        private val builder: TooltipFlags.Builder
    ) : Runnable {

        override fun run() {
            // The task runs after a delay, so the page may have closed by then; nothing is built
            // in that case.
            if (!controller.isActivityAlive) {
                return
            }
            // Max width is half the screen width. The duration comes from getTeShowDelay in
            // seconds, so a value of 5 gives 5000 ms. Because the tooltip is not cancelable,
            // closing relies on the touch flags set in showTooltipFor.
            controller.tooltipView = TooltipView
                .Builder(Application.get())
                .setLayout(R.layout.layout_trace_drama, R.id.trace_drama_text)
                .setAnchor(
                    targetView,
                    -DisplayUtils.dip2px(Application.get(), TOOLTIP_X_OFFSET_DP),
                    -DisplayUtils.dip2px(Application.get(), TOOLTIP_Y_OFFSET_DP),
                    true
                )
                .setText(GuideConfig.getTeShowText())
                .setMaxWidth(metrics.widthPixels / 2)
                .setFlags(builder.build())
                .setDuration(GuideConfig.getTeShowDelay() * 1000L)
                .setCancelable(false)
                .build()
            // Clearing the field on dismiss keeps isShowing false and makes hide a no-op once the
            // tooltip is gone.
            controller.tooltipView?.setOnDismissListener {
                controller.tooltipView = null
            }?.setOnShowListener { // 展示时
                LogEventBuilder.create(controller.logProvider)
                    .asDisplay()
                    .withValue(EXPOSE_VALUE_FOLLOW_TIPS)
                    .send("1207")
            }?.show(anchorView, TooltipView.Gravity.TOP, true)
            // Once recorded, isDramaShown makes shouldShowSubscribeGuide reject this drama on
            // later pages.
            val dramaId = controller.videoEntity?.dramaInfo?.dramaId
            GuideConfig.recordDramaShown(dramaId)
        }
    }


    /**
     * Parent for every guide view. It is set only by attach and force-unwrapped when a guide view
     * is first created.
     */
    private var container: ViewGroup? = null
    /**
     * The last bound page's model, holder and scroll info are kept so show() can retry the
     * subscribe guide without a new bind.
     */
    private var containerModel: ContainerModel? = null
    private var logProvider: PageInfoProvider? = null
    private var videoEntity: EpisodeDetail? = null
    private var videoHolder: VideoDetailHolder? = null

    private var userGuideView: NewUserGuideView? = null
    private var tooltipView: TooltipView? = null

    private var guideManager: PopGuideManager? = null
    /**
     * Captured from the container model on each bind. It decides whether the up-scroll part of the
     * mask is still pending.
     */
    private var isVerticallyScrollable: Boolean = false
    /**
     * True for every episode except the last one.
     */
    private var notAutoPlay: Boolean = false // 进入当前集，是否不自动播放
    private var pauseGuideView: NewUserPauseGuideView? = null
    private var speedGuideView: NewUserSpeedGuideView? = null
    private var selectedInfo: ScrollInfo? = null
    /**
     * Elapsed-realtime timestamp of the last full bind. recordWatchTime measures from here.
     */
    private var mStartTime: Long = 0

    /**
     * 当前页面的展示次数
     */
    private var showCount: Int = 0

    /**
     * Set only when pause actually dropped an EventBus subscription, so resume re-registers only
     * in that case.
     */
    private var awaitingGuideEvent: Boolean = false

    /**
     * PopGuideManager is created here, so every guideManager?. call before attach does nothing.
     * Calling attach again discards any guide the old manager held.
     */
    fun attach(container: ViewGroup) {
        this.container = container
        guideManager = PopGuideManager()
    }


    /**
     * The order matters. Dragging pages stop before selectedInfo changes, non-episode data stops
     * before videoEntity changes, and periphery videos stop after videoEntity is set but before
     * the holder and model are replaced.
     */
    override fun bindPageWithState(
        position: Int,
        totalSize: Int,
        scrollInfo: ScrollInfo,
        containerModel: ContainerModel,
        holder: PageHolder,
        data: ViewType?
    ) {
        // 切页重新展示所有popup, 都可能没有，需要先移除
        guideManager?.clearCurrent()
        if (scrollInfo.isDragging) {
            return
        }

        this.selectedInfo = scrollInfo
        if (data !is EpisodeDetail) {
            return
        }

        videoEntity = data
        if (videoEntity?.getVideoType() == VideoType.PERIPHERY) {
            // 外围视频不展示引导
            return
        }

        this.containerModel = containerModel
        videoHolder = holder as? VideoDetailHolder
        videoHolder?.setTraceEpisodeTipsController(this)

        // Example: episode 3 of 10 gives notAutoPlay true, and the last episode gives false, which
        // lets the left-scroll part be skipped.
        notAutoPlay = !data.isLastEpisode()
        // A missing vertical scrollable counts as not scrollable.
        isVerticallyScrollable = containerModel.verticalScrollable?.isScrollEnabled ?: false

        // showCount is incremented before the guide checks, so their showCount == 0 branches can
        // only be reached through show() before any full bind.
        mStartTime = SystemClock.elapsedRealtime()
        showCount++
        checkScrollGuide()
        showPauseGuideIfNeeded(holder)
        showSpeedGuideIfNeeded(holder)

        // 追番引导
        showSubscribeGuide(holder, containerModel, scrollInfo)
    }

    /**
     * 检查方向引导, 不能只管方向引导的状态, 该状态与其它引导状态相关
     */
    private fun checkScrollGuide() {
        // 小黑屋, bye~
        if (PrivacyHelper.instance.needsPrivacyConsent()) {
            return
        }
        // 关闭开关
        if (!GuideConfig.isScrollGuideSwitchOn()) {
            // Removal is posted to the container, so the view disappears after the current frame's
            // work.
            removeUserGuide()
            return
        }
        if (GuideConfig.isScrollGuideShown()) {
            removeUserGuide()
            return
        }
        // The view is added right away but stays blank until the manager presents the guide and
        // refreshUserGuide decides which directions to draw.
        if (guideManager?.tryShow(PopGuideConfigOrder.SCROLL_GUIDE, false, object : PopGuideListener {
                override fun show() {
                    refreshUserGuide()
                }

            }) == true) {
            showUserGuide() // 显示引导
            // When both texts are present, the guide is presented now. Otherwise the controller
            // waits for ShowGuideEvent, and the isRegistered check keeps EventBus from registering
            // it twice.
            if (GuideConfig.getLeftScrollGuideText().isNotEmpty() && GuideConfig.getUpScrollGuideText().isNotEmpty()) {
                guideManager?.showIfCurrent(PopGuideConfigOrder.SCROLL_GUIDE)
            } else if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
        }
    }

    /* ---------------------------------------- 暂停引导 ---------------------------------------- */

    private fun shouldShowPauseGuide(holder: PageHolder?): Boolean {
        // 开关未上，不显示
        if (holder !is VideoDetailHolder || !GuideConfig.isPauseSwitchOn()) {
            return false
        }
        // 已展示过或卡片展示中时不显示
        return !GuideConfig.isPauseGuideShown() && !holder.isCardShowing()
    }

    /**
     * 检查是否能显示暂停引导
     */
    private fun showPauseGuideIfNeeded(holder: PageHolder?) {
        // After a view is marked shown, later binds remove it instead of offering it again.
        if (showCount == 0) {
            return
        }
        if (GuideConfig.isPauseGuideShown()) {
            removePauseGuide()
            return
        }
        if (!shouldShowPauseGuide(holder)) {
            return
        }
        if (guideManager?.tryShow(PopGuideConfigOrder.PAUSE_GUIDE, false, object : PopGuideListener {
                override fun show() {
                    // The shown flag is written only when the manager really presents the guide,
                    // not when tryShow merely accepts it.
                    GuideConfig.markPauseGuideShown()
                    pauseGuideView?.showGuide()
                }

            }) == true) {
            showPauseGuide()
            guideManager?.showIfCurrent(PopGuideConfigOrder.PAUSE_GUIDE)
        }
    }

    /* ---------------------------------------- 倍速引导 ---------------------------------------- */

    private fun shouldShowSpeedGuide(holder: PageHolder?): Boolean {
        // All four conditions must hold: a video holder, not yet shown, the switch on, and no card
        // showing.
        return holder is VideoDetailHolder && !GuideConfig.isSpeedGuideShown()
                && GuideConfig.isSpeedSwitchOn() && !holder.isCardShowing()
    }


    private fun showSpeedGuideIfNeeded(holder: PageHolder?) {
        if (!shouldShowSpeedGuide(holder)) {
            return
        }

        if (guideManager?.tryShow(PopGuideConfigOrder.SPEED_GUIDE, false, object : PopGuideListener {
                override fun show() {
                    GuideConfig.markSpeedGuideShown()
                    speedGuideView?.showWithAutoHide()
                }

            }) == true) {
            showSpeedGuide()
            guideManager?.showIfCurrent(PopGuideConfigOrder.SPEED_GUIDE)

        }
    }

    /* ---------------------------------------- 追番引导 ---------------------------------------- */

    private fun showSubscribeGuide(holder: PageHolder?, model: ContainerModel?, scrollInfo: ScrollInfo?) {
        // Only a shared status of 1 continues; any other value skips the tooltip for this bind.
        val status = PlaybackStore(model?.sharedData).sharedViewStatus
        if (status != 1) {
            // 非首次播放，不展示去追番
            return
        }
        if (!shouldShowSubscribeGuide(holder, scrollInfo)) {
            return
        }
        if (guideManager?.tryShow(PopGuideConfigOrder.SUBSCRIBE_DRAMA_GUIDE, false, object : PopGuideListener {
                override fun show() {
                    // The status check is repeated inside showTooltipFor because this listener can
                    // run later than the bind.
                    showTooltipFor(holder, model)
                }

            }) == true) {
            guideManager?.showIfCurrent(PopGuideConfigOrder.SUBSCRIBE_DRAMA_GUIDE)
        }
    }

    /**
     * 打点-用户观看时长
     */
    override fun bindPageState(holder: PageHolder, switchInfo: LayoutState) {
        // Each layout change counts the time since the last bind toward the session counter.
        recordWatchTime()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowGuideEvent(event: ShowGuideEvent) {
        // The event is handled once: the scroll guide is presented and the subscription is dropped
        // right away.
        guideManager?.showIfCurrent(PopGuideConfigOrder.SCROLL_GUIDE)
        EventBus.getDefault().unregister(this)
    }

    /*----------------------------------------------UsrGuide----------------------------------------*/

    class PauseGuideListener: NewUserPauseGuideView.UserPauseGuideListener {
        override fun onShow() { // Do nothing
        }

        override fun onClick() {// Do nothing
        }
    }

    class SpeedGuideListener : NewUserSpeedGuideView.UserSpeedGuideListener {
        override fun onClick() {// Do nothing
        }

    }


    /**
     * This runs only once per view. container!! throws if attach has not been called.
     */
    private fun showPauseGuide() {
        if (null != pauseGuideView) {
            return
        }
        pauseGuideView = NewUserPauseGuideView(container!!.context)
        container?.addView(pauseGuideView)
        pauseGuideView?.setUserPauseGuideListner(PauseGuideListener())
    }

    private fun showSpeedGuide() {
        if (null != speedGuideView) {
            return
        }
        speedGuideView = NewUserSpeedGuideView(container!!.context)
        container?.addView(speedGuideView)
        speedGuideView?.setUserSpeedGuideListner(SpeedGuideListener())
    }



    /**
     * The listener logs the mask's exposure and locks both paging and vertical scrolling while the
     * mask is visible, then unlocks them when it is dismissed.
     */
    private fun showUserGuide() {
        if (null != userGuideView) {
            return
        }
        userGuideView = NewUserGuideView(container!!.context)
        container?.addView(userGuideView)

        userGuideView?.setUserGuideListner(object : NewUserGuideView.UserGuideListener {
            override fun onGuideShown() {
                LogEventBuilder.create(logProvider)
                    .asDisplay()
                    .withValue(EXPOSE_VALUE_GUIDE_LAYER)
                    .send("1207")
                // 蒙层出现, 禁止方向滑动
                containerModel?.pagerController?.run {
                    setInteractionEnabled(false)
                }
                containerModel?.verticalScrollable?.run{
                    setVerticalScrollEnable(false)
                }
            }

            override fun onGuideDismissed() {
                // 蒙层消失
                containerModel?.pagerController?.run {
                    setInteractionEnabled(true)
                }
                containerModel?.verticalScrollable?.run {
                    setVerticalScrollEnable(true)
                }

            }

            override fun onClick() {
                LogEventBuilder.create(logProvider)
                    .asClick()
                    .withValue(EXPOSE_VALUE_GUIDE_LAYER)
                    .send("1207")
            }

        })
    }

    /**
     * The privacy and switch checks run again here because this is called later, when the manager
     * presents the scroll guide.
     */
    private fun refreshUserGuide() {
        // 小黑屋, bye~
        if (PrivacyHelper.instance.needsPrivacyConsent()) {
            return
        }
        // 关闭开关
        if (!GuideConfig.isScrollGuideSwitchOn()) {
            removeUserGuide()
            return
        }
        if (GuideConfig.isLeftScrollGuideShown() && GuideConfig.isUpScrollGuideShown()) {
            removeUserGuide()
            return
        }
        val playingStatus = PlaybackStore(containerModel?.sharedData).sharedViewStatus
        // A status of 4 is treated as replay and hides the up-scroll part.
        val replay = playingStatus == 4

        // Example: scrollable, up guide on and not shown, not a replay, on the last episode gives
        // showGuide(true, false).
        val showUpScrollGuide = GuideConfig.isUpScrollGuideOn() && !GuideConfig.isUpScrollGuideShown() && isVerticallyScrollable && !replay
        val showLeftScrollGuide = GuideConfig.isLeftScrollGuideOn() && !GuideConfig.isLeftScrollGuideShown() && notAutoPlay

        userGuideView?.showGuide(showUpScrollGuide, showLeftScrollGuide)
    }

    /**
     * The field is nulled inside the posted block so a later showUserGuide builds a fresh view.
     */
    private fun removeUserGuide() {
        container?.post {
            userGuideView?.let { container?.removeView(it) }
            userGuideView = null
        }
    }

    private fun removePauseGuide() {
        container?.post {
            pauseGuideView?.let { container?.removeView(it) }
            pauseGuideView = null
        }
    }


    fun setLogProvider(logProvider: PageInfoProvider?) {
        this.logProvider = logProvider
    }

    /**
     * The subscription is dropped while paused, and the flag remembers that a ShowGuideEvent is
     * still awaited.
     */
    fun pause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
            awaitingGuideEvent = true
        }
    }

    /**
     * If both texts have arrived, the guide is presented directly. Otherwise the controller
     * re-registers only if pause dropped the subscription. The flag is cleared in both cases.
     */
    fun resume() {
        if (GuideConfig.getLeftScrollGuideText().isNotEmpty() && GuideConfig.getUpScrollGuideText().isNotEmpty()) {
            guideManager?.showIfCurrent(PopGuideConfigOrder.SCROLL_GUIDE)
        } else if (awaitingGuideEvent && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        awaitingGuideEvent = false
    }

    /**
     * Branches are checked in order and the first match wins. The branches that call
     * recordGuideSkip also reset the session count.
     */
    private fun shouldShowSubscribeGuide(holder: PageHolder?, scrollInfo: ScrollInfo?): Boolean {
        return when {
            showCount == 0 -> {
                recordGuideSkip()
                return false
            }
            !GuideConfig.isTeShown() -> {
                return false
            }
            holder !is VideoDetailHolder -> {
                false
            }
            // The elvis binds tighter than ==, so a missing subscribe value counts as 0, meaning
            // not subscribed.
            videoEntity?.dramaInfo?.subscribeInfo?.subscribe ?: 0 == 1 -> {
                recordGuideSkip()
                false
            }
            hasExceededLimit() -> {
                false
            }
            GuideConfig.isDramaShown(videoEntity?.dramaInfo?.dramaId) -> {
                false
            }
            // A null scrollInfo fails this check too.
            scrollInfo?.orientation != 2 -> {
                // Any orientation other than 2 also resets the session count.
                recordGuideSkip()
                false
            }
            // The session count must reach the episode threshold. Example: with a threshold of 3,
            // a count of 2 returns false and a count of 3 continues.
            GuideConfig.getSessionShowCount() < GuideConfig.getTeMaxEpisode() -> {
                false
            }
            else -> {
                // The tooltip is allowed only when neither scroll-guide part is still pending: the
                // left part is skipped or done, and the up part is not applicable or done. A
                // disabled scroll-guide switch overrides both checks, since && binds before ||.
                val isLeftScrollGuideValid = !notAutoPlay || GuideConfig.isLeftScrollGuideShown()
                val isUpScrollGuideValid = !(isVerticallyScrollable && !GuideConfig.isUpScrollGuideShown())
                isLeftScrollGuideValid && isUpScrollGuideValid || !GuideConfig.isScrollGuideSwitchOn()
            }
        }
    }

    override fun isShowing(): Boolean {
        return tooltipView?.isShowing ?: false
    }

    override fun hide() {
        tooltipView?.dismiss()
    }

    /**
     * The holder cast throws for non-video holders, which shouldShowSubscribeGuide has already
     * rejected. Any previous tooltip is dismissed before a new task is queued, and with no anchor
     * view nothing is posted.
     */
    private fun showTooltipFor(holder: PageHolder?, model: ContainerModel?) {
        val store = PlaybackStore(model?.sharedData)
        if (store.sharedViewStatus != 1) {
            return
        }
        val videoHolder = holder as VideoDetailHolder
        val anchorView = videoHolder.getTraceEpisodeView()
        tooltipView?.dismiss()

        val builder: TooltipFlags.Builder = TooltipFlags.Builder().apply {
            setCloseOnTouchInside(true)
            setCloseOnTouchOutside(true)
            setConsumeTouch(false)
        }
        val metrics: DisplayMetrics = Application.get().resources.displayMetrics
        anchorView?.postDelayed(
            DetailGuideController.TraceTooltipTask(anchorView, this, anchorView, metrics, builder),
            DetailGuideController.TOOLTIP_DELAY_MS
        )
    }

    /**
     * 判断是否达到日曝光上限
     */
    private fun hasExceededLimit(): Boolean {
        // A count equal to the maximum means the daily limit is reached.
        return GuideConfig.getTeShowNumToday() >= GuideConfig.getTeShowMax()
    }

    /**
     * Resets the session counter, so the episode threshold in shouldShowSubscribeGuide must be
     * reached again.
     */
    private fun recordGuideSkip() {
        GuideConfig.resetSessionShowCount()
    }

    private fun recordWatchTime() {
        // Example: bound 40 s ago with a duration of 60 gives 40 >= 30, so the counter is
        // incremented. A missing duration counts as 0, so any watch time counts.
        val watchTime = (SystemClock.elapsedRealtime() - mStartTime) / 1000
        val duration = videoEntity?.videoInfo?.duration ?: 0
        if (watchTime >= duration / 2) {
            GuideConfig.incrementSessionShowCount()
        }
    }

    private val isActivityAlive: Boolean
        /**
         * Activity 正在结束、受限或已销毁时返回 false; isDestroyed 的异常被吞掉
         */
        get() {
            val context = container?.context
            if (context is Activity) {
                if (!context.isFinishing && !context.isRestricted) {
                    // isDestroyed is only available from this API level, so older devices rely on
                    // the finishing and restricted checks alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        try {
                            if (context.isDestroyed) {
                                return false
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } catch (e: Error) {
                            e.printStackTrace()
                        }
                    }
                    return true
                }
                return false
            }
            // A missing container or a non-Activity context is treated as alive.
            return true
        }

    override fun show(episodeDetail: EpisodeDetail?) {
        // The argument is not used; the holder, model and scroll info kept from the last bind are
        // used instead.
        showSubscribeGuide(videoHolder, containerModel, selectedInfo)
    }

    /**
     * Empty marker class. Receiving it in onShowGuideEvent presents the pending scroll guide.
     */
    class ShowGuideEvent
}
