/*
 * Runs one page of a vertically paged video player. It binds an EpisodeDetail to a QuickVideoView
 * and its overlay views, plays when the pager selects the page and stops when the page is switched
 * away or destroyed, and coordinates danmaku, an interactive choice card and log reporting. Which
 * overlays show is set by an integer panel state in a StatusViewController. That state is also
 * written into a PlaybackStore built on the container's sharedData, and updateItem payloads carry
 * it to other pages. Gestures, bottom-bar callbacks and player listeners all lead into a few
 * helpers: setPanelState, syncPlaybackState, startPlayback and pausePlayer. Collaborators injected
 * by setters are reached through ?., so an unset one silently skips its step.
 */
package com.baidu.drama.app.detail.page

import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.Guideline
import com.baidu.barrage.controller.callback.StateCallback
import com.baidu.barrage.model.Barrage
import com.baidu.drama.Application
import com.baidu.drama.app.applog.LogEventBuilder
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.activities.ActivitiesManager
import com.baidu.drama.app.detail.DetailParams.CommentTarget
import com.baidu.drama.app.detail.config2.DanmakuConfig
import com.baidu.drama.app.detail.config2.ImmerseConfig
import com.baidu.drama.app.detail.config2.SpeedConfig
import com.baidu.drama.app.detail.config2.VideoCropConfig
import com.baidu.drama.app.detail.controller.ActionListener
import com.baidu.drama.app.detail.controller.DetailPanel
import com.baidu.drama.app.detail.controller.PagerListener
import com.baidu.drama.app.detail.controller.PlayerLogReporter
import com.baidu.drama.app.detail.controller.PopupView
import com.baidu.drama.app.detail.controller.TouchController
import com.baidu.drama.app.detail.danmaku.DanmakuController
import com.baidu.drama.app.detail.danmaku.callback.BarrageCallback
import com.baidu.drama.app.detail.danmaku.draw.BarrageLikeController
import com.baidu.drama.app.detail.danmaku.stats.DanmakuLogger
import com.baidu.drama.app.detail.danmaku.model.Danmaku
import com.baidu.drama.app.detail.danmaku.request.DanmakuSender
import com.baidu.drama.app.detail.entity.DetailNode
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.entity.PlaybackOptions
import com.baidu.drama.app.detail.entity.PlayerStatus
import com.baidu.drama.app.detail.entity.VideoType
import com.baidu.drama.app.detail.config.DetailConfig
import com.baidu.drama.app.detail.config.DetailParam
import com.baidu.drama.app.detail.loader.DetailDataHelper
import com.baidu.drama.app.detail.loader.VideoDetailLoader
import com.baidu.drama.app.detail.log.VideoLogReporter
import com.baidu.drama.app.detail.player.DelegatingPlayerListener
import com.baidu.drama.app.detail.player.PlayerCallback
import com.baidu.drama.app.detail.player.stats.DanmaKuControlPlugin
import com.baidu.drama.app.detail.player.stats.PlayStatsCollector
import com.baidu.drama.app.detail.player.stats.PlayStatsTracker
import com.baidu.drama.app.detail.player.view.VideoErrorView
import com.baidu.drama.app.detail.player.view.VideoLoadingView
import com.baidu.drama.app.detail.playrecord.PlayRecord
import com.baidu.drama.app.detail.playrecord.PlaybackStore
import com.baidu.drama.app.detail.util.DetailUtils
import com.baidu.drama.app.detail.util.VideoLayoutHelper
import com.baidu.drama.app.detail.view.BottomInteractContainerLayout
import com.baidu.drama.app.detail.view.ViewStatusView
import com.baidu.drama.app.detail.view.DramaBottomTitleView
import com.baidu.drama.app.detail.view.FlipperMaskView
import com.baidu.drama.app.detail.view.ImmersionProgressBar
import com.baidu.drama.app.detail.view.InteractLogger
import com.baidu.drama.app.detail.view.InteractiveOptionCardView
import com.baidu.drama.app.detail.view.LoadingPlaceholderDrawable
import com.baidu.drama.app.detail.view.OperateActivitiesBinder
import com.baidu.drama.app.detail.view.OperateActivitiesView
import com.baidu.drama.app.detail.view.PanelStateCallback
import com.baidu.drama.app.detail.view.ResourceInvalidView
import com.baidu.drama.app.detail.view.StaffInfoExposedLayout
import com.baidu.drama.app.detail.view.StatusViewController
import com.baidu.drama.app.detail.view.VideoControlPanel
import com.baidu.drama.app.dramadetail.model.StaffList
import com.baidu.drama.app.login.LoginCallback
import com.baidu.drama.app.login.LoginConfig
import com.baidu.drama.app.login.LoginFlow
import com.baidu.drama.app.login.UserEntity
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.adapter.listener.GestureHelper
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.drama.infrastructure.utils.ListUtils
import com.baidu.hao123.framework.utils.NetworkUtils
import com.baidu.hao123.framework.utils.ThreadUtils
import com.baidu.hao123.framework.widget.ToastUtil
import com.baidu.minivideo.player.controller.PlayerConfig
import com.baidu.minivideo.player.foundation.QuickVideoView
import com.baidu.minivideo.player.foundation.dispatch.DelayedOverlayController
import com.baidu.minivideo.player.foundation.dispatch.LoadingOverlay
import com.baidu.minivideo.player.foundation.dispatch.PlaybackErrorHandler
import com.baidu.minivideo.player.foundation.dispatch.ProgressTicker
import com.baidu.minivideo.player.foundation.dispatch.visibility.ControlVisibilityListener
import com.baidu.minivideo.player.foundation.dispatch.listener.MainThreadController
import com.baidu.minivideo.player.foundation.dispatch.controller.ReadyListener
import com.baidu.minivideo.player.foundation.thread.MainThreadHandler
import com.baidu.minivideo.widget.pager.BindablePageHolder
import com.baidu.minivideo.widget.pager.PagerController
import com.baidu.minivideo.widget.pager.ViewType
import com.baidu.minivideo.widget.pager.PagerState.LayoutState
import com.baidu.minivideo.widget.pager.PagerState.ScrollInfo
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the PlaybackErrorHandler's observer, registered in initPlayers, and as the pager's item
 * listener through onItemSelected.
 */
class VideoDetailHolder(itemView: View) : BindablePageHolder(itemView),
    PlaybackErrorHandler.ErrorObserver, PagerController.ItemListener {

    /**
     * The root layout is also the Handler target for the auto-immersion Runnable, so posting and
     * cancelling that timer both go through this view.
     */
    private var rootLayout: PageRootLayout? = null
    private var videoView: QuickVideoView? = null
    private var coverView: SimpleDraweeView? = null
    private var errorView: VideoErrorView? = null
    private var loadingView: VideoLoadingView? = null
    private var pauseAndResumeView: View? = null
    private var resourceInvalidView: ResourceInvalidView? = null
    private var bottomTitleView: DramaBottomTitleView? = null
    private var bottomInteractLayout: BottomInteractContainerLayout? = null
    private var staffInfoLayout: StaffInfoExposedLayout? = null
    private var controlPanel: VideoControlPanel? = null
    private var progressBar: ImmersionProgressBar? = null
    private var maskView: FlipperMaskView? = null
    private var optionCardView: InteractiveOptionCardView? = null
    private var danmakuContainer: FrameLayout? = null
    private var longPressSpeedContainer: FrameLayout? = null
    private var leftGuideline: Guideline? = null
    private var operateActivitiesBinder: OperateActivitiesBinder? = null
    private var bottomClickInterceptView: View? = null
    /**
     * Screen size is read once in init and used only to size the cover image request in setCover.
     */
    private val mScreenHeight: Int
    private val mScreenWidth: Int
    private var logProvider: PageInfoProvider? = null
    /** 当前播放的视频详情数据 */
    private var videoEntity: EpisodeDetail? = null
    /**
     * The last ScrollInfo from onSelected, kept so that applyChoice can log against the selection
     * that led to this page.
     */
    private var selectedInfo: ScrollInfo? = null

    private var progressController: ProgressTicker? = null
    private var playbackListener: PlaybackListener? = null
    private var playerController: PlayStatsCollector? = null
    private var playerLogController: PlayStatsTracker? = null
    private var errorController: LoadingOverlay? = null
    private var loadingController: DelayedOverlayController? = null
    private var danmakuLogController: DanmaKuControlPlugin? = null
    /**
     * Built once in initPlayers; setChoiceLocked walks this list to toggle every player control
     * listener together.
     */
    private var controllers: MutableList<ControlVisibilityListener>? = null
    /**
     * Holds the most recent barrage popup, so that taps, selection and page callbacks can dismiss
     * it before doing their own work.
     */
    private var danmakuDrawer: BarrageLikeController? = null

    /**
     * During a drag the panel goes to state 6, which shows only the control panel; when the drag
     * ends it returns to state 1 and logs the progress.
     */
    private val controlPanelCallback = object : VideoControlPanel.ControlPanelCallback {
        override fun onSeekTo(position: Int) {
            videoView?.seekTo(position)
        }

        override fun onSeekStart() {
            setPanelState(6)
        }

        override fun onSeekFinished() {
            setPanelState(1)
            VideoLogReporter.reportPlayProgress(logProvider, videoEntity)
        }
    }

    private var panelStateController: StatusViewController? = null

    /** 当前播放器状态观察者 */
    private var playerStatusController: PlaybackStore? = null

    private var videoConfig: PlaybackOptions? = null

    private var nodeInfoDataLoader: VideoDetailLoader? = null

    /**
     * Written by bindPage, onSelected and applyChoice.
     */
    private var choiceSwitching = false
    /**
     * True from the option card's onOptionsLoaded until its onHide; while it is true, onCompletion
     * does not reset the entity to its first node.
     */
    private var choiceLocked = false

    private var cardController: PopupView? = null
    private var traceEpisodeTipsController: DetailPanel? = null
    private var videoStateController: ActionListener? = null
    private var pressSpeedController: TouchController? = null
    private var videoLogController: PlayerCallback? = null
    /** 上报播放完成率标记 */
    private var progressReported = false
    /**
     * Set true in onSelected and false in onSwitched; the panel state listener and the attach and
     * detach callbacks act only while it is true.
     */
    private var pageVisible = false
    private var danmakuController: DanmakuController? = null
    private var invisibleWatchController: PagerListener? = null

    /**
     * True while a comment, share, staff or danmaku-dialog panel holds the page in state 2;
     * onCompletion uses it to decide between refreshing the pager and restarting this page.
     */
    private var interacting = false
    /**
     * Set true only when syncPlaybackState pauses a running video, so that resumePlayback will not
     * restart a video the user paused.
     */
    private var playing = false

    /**
     * Retry clears the error overlay, shows the cover and resets the player, then reloads from the
     * current entity, so retrying begins from a clean player.
     */
    private val errorRetryListener: VideoErrorView.OnRetryListener = object : VideoErrorView.OnRetryListener {
        override fun onRetryClick(view: View) {
            errorController?.cancelLoading()
            resetVideo()
            loadVideo()
            LogEventBuilder.create(logProvider)
                    .asClick()
                    .withValue("retry")
                    .send("1207")
        }
    }

    /**
     * Each callback passes its code to exposeClickListener, whose shown implementation ignores the
     * code and only dismisses the barrage popup. Comment switching and share showing put the page
     * in state 2; danmaku toggling and share dismissal leave it.
     */
    private val bottomContainerListener = object : InteractLogger() {
        override fun onPraiseRequestSuccess(entity: EpisodeDetail?, flag: Boolean) {
            super.onPraiseRequestSuccess(entity, flag)
            exposeClickListener.onPageChanged(2)
        }

        override fun onPraiseClicked(entity: EpisodeDetail?, flag: Boolean, flag2: Boolean) {
            super.onPraiseClicked(entity, flag, flag2)
            exposeClickListener.onPageChanged(1)
        }

        override fun onDetailLoaded(entity: EpisodeDetail?) {
            super.onDetailLoaded(entity)
            exposeClickListener.onPageChanged(3)
        }

        override fun onDanmakuToggle(flag: Boolean) {
            super.onDanmakuToggle(flag)
            setInteractionState(false)
        }

        override fun onCommentSwitched(entity: EpisodeDetail?, flag: Boolean) {
            super.onCommentSwitched(entity, flag)
            setInteractionState(true)
        }

        override fun onShareShow() {
            super.onShareShow()
            setInteractionState(true)
        }

        override fun onShareDismiss() {
            super.onShareDismiss()
            setInteractionState(false)
        }
    }

    /** 首帧开播后隐藏封面 */
    private val playerListener = object : DelegatingPlayerListener() {
        // The cover stays visible from setCover or resetVideo until the player reports its start,
        // which hides the first-frame gap.
        override fun reportPlayStart(isCached: Boolean, lastErrorCode: Int, playerExt: String) {
            super.reportPlayStart(isCached, lastErrorCode, playerExt)
            coverView?.visibility = View.GONE
            videoStateController?.onAction()
        }
    }

    /**
     * Both branches pass the same four values; a non-empty replyId is what picks bindVideoInfo
     * over bindVideoInfoWithoutExtra.
     */
    fun updateComment(commentParam: CommentTarget) {
        if (!TextUtils.isEmpty(commentParam.replyId)) {
            bottomInteractLayout?.bindVideoInfo(commentParam.threadId,
                    commentParam.replyId, commentParam.commentReplyId, commentParam.autoInvokeCommentInput)
        } else {
            bottomInteractLayout?.bindVideoInfoWithoutExtra(
                    commentParam.threadId, commentParam.replyId,
                    commentParam.commentReplyId, commentParam.autoInvokeCommentInput)
        }
    }

    /**
     * 显示或隐藏弹幕
     */
    fun setDanmakuEnabled(enabled: Boolean) {
        // Showing danmaku starts them at the progress ticker's current position and passes whether
        // the video is playing, so they do not scroll over a paused frame. Without a
        // DanmakuController nothing happens either way.
        if (enabled) {
            danmakuController?.let {
                val currentTime = getCurrentPosition()
                it.showDanmaku(currentTime.toLong(), videoView?.isPlaying ?: false)
            }
        } else {
            danmakuController?.hideDanmaku()
        }
    }

    fun getTraceEpisodeView(): View? {
        return bottomTitleView?.findViewById(R.id.trace_esposide)
    }

    /**
     * Every code from 1 to 8 passed to onPageChanged ends the same way in this implementation: the
     * open barrage popup is dismissed.
     */
    private var exposeClickListener: PageCallback = object : PageCallback {
        override fun onPageChanged(type: Int) {
            danmakuDrawer?.dismiss()
        }
    }

    /**
     * 单击：在默认与沉浸模式之间切换
     */
    private fun handleTapToggle() {
        // There are three cases. If the episode card is showing, it is closed, vertical scrolling
        // is re-enabled and the default layout returns. If the panel is in state 1, the page
        // enters immersion, unless the tap only dismissed a barrage popup; then the idle timer is
        // restarted instead. In any other state, the tap returns to the default layout, again
        // unless it only dismissed a popup.
        val cardShowing = cardController?.isShowing() == true
        val defaultState = panelStateController?.getState() == 1
        if (cardShowing) {
            containerModel?.getVerticalScrollable()?.setVerticalScrollEnable(true)
            cardController?.hide()
            showDefaultLayout()
            VideoLogReporter.reportSingleScreen(logProvider, videoEntity, "to_default")
        } else if (defaultState) {
            // The pending timer is cancelled first because scheduleAutoImmersion posts without
            // removing, and a stale post would fire early.
            cancelAutoImmersion()
            if (danmakuDrawer?.dismiss() == true) {
                scheduleAutoImmersion()
            } else {
                enterImmersion()
                VideoLogReporter.reportSingleScreen(logProvider, videoEntity, "to_immersion")
            }
        } else {
            if (danmakuDrawer?.dismiss() == true) {
            } else {
                showDefaultLayout()
                VideoLogReporter.reportSingleScreen(logProvider, videoEntity, "to_default")
            }
        }
    }

    /**
     * 双击：暂停或恢复播放
     */
    private fun handleVideoTap() {
        danmakuDrawer?.dismiss()

        // While the card is open, a double tap only closes it and does not toggle playback.
        val cardShowing = cardController?.isShowing() == true
        if (cardShowing) {
            dismissCard()
            return
        }
        val panelState: Int = panelStateController?.getState() ?: 1
        val playing: Boolean = videoView?.isPlaying == true
        // Pausing from immersion (state 5) first brings back the default layout, so the pause
        // button and controls are visible. The state and the playing flag are read before the
        // toggle, so the log records the situation before the tap.
        if (panelState == 5 && playing) {
            showDefaultLayout()
        }
        VideoLogReporter.reportScreenMode(logProvider, panelState, playing, true)
        syncPlaybackState()
    }

    private fun forwardPressRelease() {
        pressSpeedController?.onDragStart()
    }

    /**
     * 长按倍速
     */
    private fun handleTouchEvent(event: MotionEvent) {
        // Long-press speed works only when the speed switch is on. The page is forced into
        // immersion and the card hidden, so no controls cover the video while speeding.
        if (!SpeedConfig.isSpeedSwitchOn()) {
            return
        }
        pressSpeedController?.dispatchTouch(event)
        if (panelStateController?.getState() != 5) {
            cancelAutoImmersion()
            enterImmersion()
        }
        if (cardController?.isShowing() == true) {
            cardController?.hide()
        }
    }

    /**
     * 播放中则暂停并显示暂停按钮，否则恢复播放
     */
    private fun syncPlaybackState() {
        // The playing field records a user pause here, and resumePlayback checks it later.
        if (videoView?.isPlaying == true) {
            playing = true
            pausePlayer()
            pauseAndResumeView?.visibility = View.VISIBLE
        } else {
            playing = false
            startPlayback()
        }
    }

    /**
     * Writes 1 into the shared status before applying it, then posts the Int payload 1, which
     * updateByPayload handles by reapplying sharedViewStatus.
     */
    private fun showDefaultLayout() {
        playerStatusController?.sharedViewStatus = 1
        setPanelState(1)
        traceEpisodeTipsController?.show(videoEntity)
        containerModel?.getPagerController()?.updateItem(getSelfPosition(), 1)
    }

    //创建Runnable
    private val autoImmersionRunnable = Runnable {
        VideoLogReporter.reportAutoImmersion(logProvider, videoEntity)
        enterImmersion()
    }

    /** cancel auto-immerse timer */
    private fun cancelAutoImmersion() {
        rootLayout?.removeCallbacks(autoImmersionRunnable)
    }

    /**
     * Mirrors showDefaultLayout with state 5, which shows only the immersion progress bar. The
     * trace-episode tip is hidden first.
     */
    private fun enterImmersion() {
        traceEpisodeTipsController?.let {
            if (it.isShowing()) {
                it.hide()
            }
        }
        playerStatusController?.sharedViewStatus = 5
        setPanelState(5)
        containerModel?.getPagerController()?.updateItem(getSelfPosition(), 1)
    }

    /**
     * 延迟后进入沉浸模式
     */
    private fun scheduleAutoImmersion() {
        // The configured delay is in seconds; for example, 5 becomes postDelayed(…, 5000). When
        // immersion is off in config, nothing is posted and the page stays in state 1.
        if (ImmerseConfig.isImmerseOn()) {
            rootLayout?.postDelayed(autoImmersionRunnable,
                    ImmerseConfig.getImmerseDelayTime() * 1000L)
        }
    }

    /**
     * Initialisation order matters. initDanmaku must run before initPlayers because
     * DanmaKuControlPlugin takes danmakuController. initPlayers must run before
     * registerPlayerListeners, which adds the controllers it creates. initPanelStateController and
     * initDanmaku dereference views with !!, so the layout must contain those ids.
     */
    init {
        rootLayout = itemView.findViewById<PageRootLayout>(R.id.video_pager_container)
        videoView = itemView.findViewById<QuickVideoView>(R.id.quick_video_view)
        coverView = itemView.findViewById<View>(R.id.video_cover) as SimpleDraweeView?
        errorView = itemView.findViewById<VideoErrorView>(R.id.video_error_view)
        loadingView = itemView.findViewById<VideoLoadingView>(R.id.video_loading_view)
        pauseAndResumeView = itemView.findViewById<View>(R.id.pause_and_resume_view)
        resourceInvalidView = itemView.findViewById<ResourceInvalidView>(R.id.resourceInvalidView)
        bottomTitleView = itemView.findViewById<DramaBottomTitleView>(R.id.drama_flipper_view)
        bottomInteractLayout = itemView.findViewById<BottomInteractContainerLayout>(R.id.right_container)
        staffInfoLayout = itemView.findViewById<StaffInfoExposedLayout>(R.id.staff_info_layout)
        controlPanel = itemView.findViewById<VideoControlPanel>(R.id.video_control_panel)
        controlPanel?.setControlPanelCallback(controlPanelCallback)
        progressBar = itemView.findViewById<ImmersionProgressBar>(R.id.immersion_progressBar)
        maskView = itemView.findViewById<FlipperMaskView>(R.id.smark_view)
        optionCardView = itemView.findViewById<InteractiveOptionCardView>(R.id.interactive_card_layout)
        danmakuContainer = itemView.findViewById<FrameLayout>(R.id.danmaku_view_container)
        longPressSpeedContainer = itemView.findViewById<FrameLayout>(R.id.long_press_speed_container)
        leftGuideline = itemView.findViewById<Guideline>(R.id.left_guide_line)
        val operateActivitiesView = itemView.findViewById<OperateActivitiesView>(R.id.operation_view)

        bottomClickInterceptView = itemView.findViewById<View>(R.id.bottom_click_intercept)
        // 只拦截点击，不做处理
        bottomClickInterceptView?.setOnClickListener { }

        errorView?.setRetryListener(errorRetryListener)
        mScreenWidth = DisplayUtils.getScreenWidth(itemView.context)
        mScreenHeight = DisplayUtils.getScreenHeight(itemView.context)

        initDanmaku()
        initPanelStateController()
        operateActivitiesBinder = OperateActivitiesBinder(operateActivitiesView)

        initPlayers()
        registerPlayerListeners()
        // root layout
        rootLayout?.onRootLayoutTouchListener = object : PageRootLayout.OnRootLayoutTouchListener {
            override fun onRootTouchDown() {
                cancelAutoImmersion()
            }

            override fun onRootTouchUp() {
                if (panelStateController?.getState() == 1) {
                    scheduleAutoImmersion()
                }
            }
        }
        bottomTitleView?.setIDramaDetailTitleProxy(object : DramaBottomTitleView.TitleActionListener {
            override fun onTitleClick() {
                exposeClickListener.onPageChanged(5)
            }

            override fun onEpisodeClick() {
                exposeClickListener.onPageChanged(6)

                // A card tap toggles. If the card is open, it is hidden and the panel goes to
                // state 1 with vertical paging re-enabled. Otherwise the card opens, the panel
                // goes to state 4 and vertical paging of the outer pager is disabled.
                val cardShowing = cardController?.isShowing() == true
                val panelState = if (cardShowing) 1 else 4
                playerStatusController?.sharedViewStatus = panelState
                setPanelState(panelState)
                //这里外部点开自己，只允许内部滑动不允许外部滑动
                containerModel?.getVerticalScrollable()?.setVerticalScrollEnable(cardShowing)
                if (cardShowing) {
                    cardController?.hide()
                } else {
                    cardController?.show(videoEntity)
                }
                containerModel?.getPagerController()?.updateItem(getSelfPosition(), 1)
            }

            override fun onSubscribeClick() {
                exposeClickListener.onPageChanged(7)
            }
        })
        //这里的点击事件
        bottomInteractLayout?.setFlipperViewListener(object : BottomInteractContainerLayout.FlipperViewListener {
            override fun onDanmakuSwitched(enabled: Boolean) {
                setDanmakuEnabled(enabled)
                exposeClickListener.onPageChanged(8)
            }

            // A null text is dropped here; sendDanmaku also needs a vid before anything is sent.
            override fun onDanmakuSend(danmakuText: String?, textColor: Int, danmakuStyle: String?, callback: BarrageCallback?) {
                danmakuText?.let { sendDanmaku(danmakuText, textColor, danmakuStyle, callback) }
            }

            override fun onDanmakuInputClick() {
                exposeClickListener.onPageChanged(8)
            }

            // The danmaku input dialog holds the page in state 2 and pauses playback. Closing it
            // resumes, subject to resumePlayback's guards.
            override fun onDanmakuDialogVisible(isShow: Boolean) {
                setInteractionState(isShow)
                if (isShow) {
                    pausePlayback()
                } else {
                    resumePlayback()
                }
            }

            override fun onDanmakuInputVisible(isShow: Boolean) {

            }

        })
        bottomInteractLayout?.notifyDanmakuShown()
        // Choosing an option needs a logged-in user. Otherwise login runs first and the choice is
        // applied only on success; a cancel drops it.
        optionCardView?.setIOnClickOptionListener(object : InteractiveOptionCardView.OptionClickListener {
            override fun onOptionClick(nodeChoice: DetailNode) {
                val userEntity = UserEntity.get()
                if (userEntity.isLoginWithOutRefreshLoginInfo()) {
                    applyChoice(nodeChoice)
                } else {
                    LoginConfig.loginTag = "bf_skr"
                    LoginFlow.startLogin(optionCardView?.context, object : LoginCallback {
                        override fun onSuccess() {
                            applyChoice(nodeChoice)
                        }

                        override fun onCancel() {}
                    })
                }

            }

            override fun onOptionsLoaded() {
                choiceLocked = true
            }

            override fun onHide() {
                choiceLocked = false
            }
        })
        // A single tap toggles between the default and immersive layouts, a double tap pauses or
        // resumes, and a long press starts the speed gesture.
        GestureHelper.attach(itemView, object : GestureHelper.SingleTapListener {
            override fun onSingleTap(view: View?) {
                handleTapToggle()
            }
        }, object : GestureHelper.DoubleTapListener {
            override fun onDoubleTap(view: View?, event: MotionEvent) {
                handleVideoTap()
            }
        }, object : GestureHelper.LongPressListener {
            override fun onLongPress(view: View?, event: MotionEvent) {
                handleTouchEvent(event)
            }
        })
        bottomInteractLayout?.setListener(bottomContainerListener)
        pauseAndResumeView?.setOnClickListener(object : View.OnClickListener {
            // Same flow as a double tap, except that the barrage popup is not dismissed and the
            // log call passes false instead of true.
            override fun onClick(v: View) {
                if (cardController?.isShowing() == true) {
                    dismissCard()
                    return
                }
                val panelState = panelStateController?.getState() ?: 1
                val playing = videoView?.isPlaying == true
                VideoLogReporter.reportScreenMode(logProvider, panelState, playing, false)
                syncPlaybackState()
            }
        })

        staffInfoLayout?.staffInfoExposedLayoutCallback = object : PanelStateCallback {
            override fun onPanelShow() {
                setInteractionState(true)
            }

            override fun onPanelHide() {
                setInteractionState(false)
            }

            // The left guideline moves to 80dp while the staff list shows and back to 12dp when it
            // hides.
            override fun onPanelToggle(isStaffListShow: Boolean) {
                leftGuideline?.setGuidelineBegin(DisplayUtils.dip2px(itemView.context,
                        if (isStaffListShow) 80f else 12f))
            }
        }
        staffInfoLayout?.clickExposeProxy = exposeClickListener
        // Checked once per holder at construction; DetailUtils decides whether a non-wifi network
        // change needs a prompt.
        if (DetailUtils.isNetworkChangedNoWifi()) {
            DetailUtils.checkWifiForPlay(itemView.context)
        }
    }

    /**
     * With the danmaku switch off, danmakuController stays null; every danmaku call is written
     * with ?., so nothing danmaku-related runs.
     */
    private fun initDanmaku() {
        if (DanmakuConfig.isDanmakuSwitchOn()) {
            danmakuController = DanmakuController(itemView.context, danmakuContainer!!)
            danmakuController?.setBarrageClickListener(object : DanmakuController.BarrageClickListener {
                override fun onBarrageClick(danmakuModel: Danmaku, adapterPosition: Int) {
                    // Barrage taps are ignored while the card is open. Each accepted tap builds a
                    // fresh popup, logs the click and keeps the popup in danmakuDrawer for later
                    // dismissal.
                    if (isCardShowing()) {
                        return
                    }
                    val drawer = BarrageLikeController()
                    drawer.setContainer(danmakuContainer)
                    drawer.setLogProvider(logProvider)
                    drawer.show(danmakuModel, adapterPosition, videoEntity?.videoInfo?.vid,
                            videoEntity?.dramaInfo?.dramaId, videoEntity?.watchInfo?.episodeId)
                    danmakuDrawer = drawer

                    DanmakuLogger.logCustomEvent(logProvider,
                            "barrage_click",
                            videoEntity?.videoInfo?.vid,
                            videoEntity?.dramaInfo?.dramaId,
                            videoEntity?.watchInfo?.episodeId,
                            danmakuModel.color,
                            danmakuModel.roleId,
                            danmakuModel.replyId,
                            "1207")
                }
            })
        } else {
            danmakuController = null
        }
    }

    /**
     * 配置各面板状态下显示的控件
     */
    private fun initPanelStateController() {
        // All six views are registered. Each state then names the ones it shows: state 1 shows the
        // interact bar, title, control panel and click interceptor. State 5 shows only the
        // progress bar, state 3 the option card and state 6 the control panel. States 2 and 4 are
        // given null.
        val interceptView = ViewStatusView(bottomClickInterceptView!!)
        val stateViews = ArrayList<StatusViewController.StatusView?>()
        stateViews.add(bottomTitleView!!)
        stateViews.add(bottomInteractLayout!!)
        stateViews.add(controlPanel!!)
        stateViews.add(optionCardView!!)
        stateViews.add(progressBar!!)
        stateViews.add(interceptView)
        val controller = StatusViewController(stateViews.toTypedArray())
        controller.setViewsForState(2, null)
        controller.setViewsForState(1, arrayOf<StatusViewController.StatusView?>(
                bottomInteractLayout!!, bottomTitleView!!, controlPanel!!, interceptView))
        controller.setViewsForState(5, arrayOf<StatusViewController.StatusView?>(progressBar!!))
        controller.setViewsForState(3, arrayOf<StatusViewController.StatusView?>(optionCardView!!))
        controller.setViewsForState(4, null)
        controller.setViewsForState(6, arrayOf<StatusViewController.StatusView?>(controlPanel!!))
        panelStateController = controller
        panelStateController?.setStatusChangeListener(object : StatusViewController.OnStatusChangeListener {
            // While the page is visible, any state change cancels the idle timer, and arriving at
            // state 1 restarts it. So immersion always counts from the last entry into the default
            // layout.
            override fun onStateChanged(fromState: Int, toState: Int) {
                if (!pageVisible) {
                    return
                }
                cancelAutoImmersion()
                if (toState == 1) {
                    scheduleAutoImmersion()
                }
            }
        })
    }

    /**
     * playbackListener is not added here; loadVideo adds it on each load, and onSwitched removes
     * it when the page leaves.
     */
    private fun registerPlayerListeners() {
        videoView?.let {
            it.addPlayerListeners(progressController)
            it.addPlayerListeners(playerController)
            it.addPlayerListeners(playerLogController)
            it.addPlayerListeners(errorController)
            it.addPlayerListeners(loadingController)
            it.addPlayerListeners(danmakuLogController)
        }
    }

    /**
     * Iterates by index through ListUtils.getItem, calling onControlsToggled(lock, false) on each
     * entry. A null list gives size 0 and no calls.
     */
    private fun setChoiceLocked(lock: Boolean) {
        val size: Int = controllers?.size ?: 0
        for (i in 0 until size) {
            val controller = ListUtils.getItem(controllers, i)
            controller?.onControlsToggled(lock, false)
        }
    }

    /**
     * Attached to the player only between loadVideo and onSwitched. It keeps the shared player
     * status in step and decides what happens when a video ends.
     */
    private inner class PlaybackListener : MainThreadController(), ControlVisibilityListener {
        /**
         * Set from isAutoNextEnabled in onSelected. While it is true, setVideoSize may seek to the
         * config's playAtMs.
         */
        private var seekOnStart = false

        init {
            mainHandler = MainThreadHandler()
        }

        fun setSeekOnStart(seekOnStart: Boolean) {
            this.seekOnStart = seekOnStart
        }

        override fun onControlsToggled(shouldToggle: Boolean, bool: Boolean) {
        }

        override fun setVideoSize(width: Int, height: Int, mainThread: Boolean) {
            // setVideoSize does work only for a width of exactly 904. It binds the danmaku to the
            // current vid, then optionally seeks to a start point. The seek happens only when
            // seekOnStart is set and the config's playAtMs is positive.
            if (width == 904) {
                videoEntity?.videoInfo?.vid?.let {
                    danmakuController?.bindVideoVid(it)
                }
                if (seekOnStart && (videoConfig?.playAtMs ?: 0) > 0) {
                    val duration = videoView?.getDuration() ?: 0
                    // The seek is skipped unless more than 3 seconds remain after playAtMs. For
                    // example, with playAtMs 60000 it needs a duration above 63000.
                    if (duration > (videoConfig?.playAtMs ?: 0) + 3000) {
                        videoView?.seekTo(videoConfig?.playAtMs ?: 0)
                    }
                }
            }
        }

        override fun onViewAttached() {
            if (pageVisible) {
                playerStatusController?.playerStatus = PlayerStatus.PLAYING
                //播放首帧消失
                pauseAndResumeView?.post(Runnable { pauseAndResumeView?.visibility = View.GONE })
            }
        }

        override fun onViewDetached() {
            if (pageVisible) {
                playerStatusController?.playerStatus = PlayerStatus.PAUSE
            }
        }

        /**
         * No watchInfo means no completion handling. A speed drag still in progress is ended
         * first, so the player is not left at a forced speed.
         */
        override fun onCompletion() {
            val watchInfo = videoEntity?.watchInfo ?: return
            if (pressSpeedController?.canDrag() == true) {
                forwardPressRelease()
                pressSpeedController?.onDragEnd()
            }
            //不是剧就是电影
            if (watchInfo.type != 2) {
                //连续剧
                val entity = videoEntity
                val onLastEpisode: Boolean = entity != null &&
                        entity.getVideoType() == VideoType.EPISODE &&
                        entity.isLastEpisode()
                val cardShowing = cardController?.isShowing() ?: false
                val pagerScrolling = containerModel?.getPagerController()?.isScrolling() ?: false
                // Worked case: not interacting, not the last episode, pager scrolling →
                // refreshPages runs on the main handler. If a panel is open, or the page is on the
                // last episode with the card showing, or the pager is idle, releasePage restarts
                // this page instead.
                if (!interacting && (!onLastEpisode || !cardShowing) && pagerScrolling) {
                    mainHandler.postOrRun(Runnable { containerModel?.getPagerController()?.refreshPages() })
                } else {
                    releasePage()
                }
                return
            }
            //电影处理,还有交互分支处理
            val size = videoEntity?.episode?.choices?.size ?: 0
            val choices = videoEntity?.episode
            // A forced jump skips the card and plays the first choice at once; an empty choice
            // list falls through to showOptionCard.
            if (choices != null && choices.isForceJump && size > 0) {
                //存在交互选项，直接跳转第一个
                videoEntity?.episode?.choices?.get(0)?.let { applyChoice(it) }
                return
            }
            showOptionCard()
            videoEntity?.let { entity ->
                val choiceInfo = entity.episode
                // With no choices left and the card not holding options, the entity goes back to
                // its first node. That node is then prepared here, or the pager is refreshed if it
                // is scrolling, unless this is the last episode with the card open.
                if (choiceInfo != null && choiceInfo.isChoicesEmpty && !choiceLocked) {
                    entity.updateVideoInfo()
                    entity.clearEpisode()
                    entity.source = entity.watchInfo?.firstNodeId
                    val cardShowing = cardController?.isShowing() ?: false
                    val pagerScrolling = containerModel?.getPagerController()?.isScrolling() ?: false
                    if ((entity.isLastEpisode() && cardShowing) || !pagerScrolling) {
                        preparePlayback(entity.watchInfo?.videoInfo?.clarity?.playUrl,
                                entity.watchInfo?.videoInfo?.duration ?: 0)
                    } else {
                        ThreadUtils.runOnUiThread(Runnable { containerModel?.getPagerController()?.refreshPages() })
                    }
                }
            }
        }
    }

    /**
     * The entity source is reset to the first node and the store rebuilt from shared data. The
     * panel is restored from sharedViewStatus, so a freshly bound page opens in the state recorded
     * there, with state 1 as the fallback. Playback is not started here; that waits for
     * onSelected.
     */
    override fun bindPage(position: Int, model: ViewType) {
        val offcet = containerModel?.getVerticalScrollable()?.getVerticalOffset() ?: 0
        Log.e("VideoDetailHolder", "onBind: pos:$position ,primaryPosition: $offcet")
        this.videoEntity = model as EpisodeDetail
        if (videoEntity != null) {
            videoEntity?.source = videoEntity?.watchInfo?.firstNodeId
        }
        videoEntity?.updateVideoInfo()
        choiceSwitching = false
        playerStatusController = PlaybackStore(containerModel?.sharedData)
        playerLogController?.setLogProvider(logProvider)
        playerLogController?.setVideoInfo(videoEntity)
        resourceInvalidView?.setVisibility(View.GONE)
        videoView?.setVisibility(View.VISIBLE)

        setVideoScale(videoEntity?.watchInfo?.videoInfo?.aspectRatio?.toFloat() ?: 1.0f)
        setCover(videoEntity?.watchInfo?.videoInfo?.poster)
        val state = playerStatusController?.sharedViewStatus ?: 1
        panelStateController?.setStateAndNotify(state)
        bindEntityToViews()
        updateBottomTitle()
        bindControlPanel()
        loadNodeInfo()
    }

    override fun bindPagePayload(position: Int, model: ViewType, payloads: MutableList<Any>) {
        Log.e("VideoDetailHolder", "onPartialBind: pos:$position, payloads:$payloads")
        // Int payloads carry layout refreshes. DetailParam payloads are the ones onEvent
        // forwards, and only subscribe (2) and activity (8) changes re-render here.
        for (payload in payloads) {
            if (payload is Int) {
                updateByPayload(payload)
            }
            if (payload is DetailParam) {
                when (payload.type) {
                    8 -> operateActivitiesBinder?.updateFinishState()
                    1 -> {
                        TextUtils.equals(videoEntity?.authorInfo?.uk, payload.id)
                    }
                    2 -> {
                        if (TextUtils.equals(videoEntity?.dramaInfo?.dramaId, payload.id)) {
                            bottomTitleView?.setSubscribeInfo(videoEntity?.dramaInfo?.subscribeInfo)
                        }
                    }
                }
            }
        }
    }

    /**
     * Payload 1 reapplies the shared panel state, which showDefaultLayout, enterImmersion and the
     * card toggle post. Payload 2 applies the shared staff list, which onExtraLoaded posts after
     * storing it.
     */
    private fun updateByPayload(type: Int) {
        when (type) {
            1 -> {
                val state = playerStatusController?.sharedViewStatus ?: 1
                panelStateController?.setStateAndNotify(state)
            }
            2 -> {
                playerStatusController?.staffEntity?.let {
                    staffInfoLayout?.setStaffInfo(it)
                }
            }
        }
    }

    /**
     * 播放当前页视频
     */
    override fun onSelected(selectedInfo: ScrollInfo) {
        Log.e("VideoDetailHolder", "onPageSelected ：${getSelfPosition()},orientation:${selectedInfo.getOrientation()}," +
                "selectedByUserScroll:${selectedInfo.isSettling()},isRepeatSelected: ${selectedInfo.isDragging()}")
        // Selections reported with isDragging do nothing.
        if (selectedInfo.isDragging()) {
            return
        }
        danmakuDrawer?.dismiss()
        updatePlaybackFlags(false, false)
        // isFirstJump follows auto-next at selection time. It picks the click-logging branch
        // below, and applyChoice clears it.
        playerStatusController?.isFirstJump = isAutoNextEnabled()
        pageVisible = true
        this.selectedInfo = selectedInfo
        choiceSwitching = false
        refreshEntity()
        //重置播放历史
        playerStatusController?.let {
            // The play record is replaced on every selection, with status PLAYING and the current
            // drama and episode ids; the video type defaults to EPISODE.
            val playRecord = PlayRecord()
            playRecord.lastVideoId = videoEntity?.dramaInfo?.dramaId
            playRecord.lastEpisodeId = videoEntity?.watchInfo?.episodeId
            playRecord.playerStatus = PlayerStatus.PLAYING
            playRecord.videoType = videoEntity?.getVideoType() ?: VideoType.EPISODE
            it.playRecord = playRecord
        }

        val primaryVerticalOffset = containerModel?.getVerticalScrollable()?.getVerticalOffset() ?: 0
        // The switch type is read and then cleared to -1, so it is used as prevEpPosition for this
        // selection only.
        val prevEpPosition = playerStatusController?.videoSwitchType ?: -1
        playerStatusController?.videoSwitchType = -1
        VideoLogReporter.reportGrExposure(selectedInfo, videoEntity, logProvider,
                primaryVerticalOffset, isAutoNextEnabled(), videoConfig?.label)

        val isEpisode = videoEntity?.getVideoType() == VideoType.EPISODE
        if (isEpisode) {
            VideoLogReporter.reportSeriesShow(videoEntity, logProvider,
                    getSelfPosition(), "detail",
                    isAutoNextEnabled(), videoConfig?.label)
        }
        VideoLogReporter.reportBarrageInput(logProvider, videoEntity)
        // With auto-next, each click event is sent only if its videoConfig flag is on and is
        // marked true. Otherwise the drama click and video click are always sent, plus the episode
        // click for episodes, all marked false.
        if (playerStatusController?.isFirstJump == true) {
            if (videoConfig?.logDramaClick == true) {
                VideoLogReporter.reportGrClick(selectedInfo, videoEntity, logProvider,
                        primaryVerticalOffset, true, videoConfig?.label)
            }
            if (videoConfig?.logEpisodeClick == true && isEpisode) {
                VideoLogReporter.reportVideoClick(this.selectedInfo, videoEntity?.watchInfo,
                        logProvider, getSelfPosition(), prevEpPosition, true, videoConfig?.label)
            }
            if (videoConfig?.logVideoClick == true) {
                VideoLogReporter.reportVideoClick(this.selectedInfo, videoEntity, logProvider,
                        getSelfPosition(), prevEpPosition, true, videoConfig?.label)
            }
        } else {
            VideoLogReporter.reportGrClick(selectedInfo, videoEntity, logProvider, primaryVerticalOffset, false, videoConfig?.label)
            if (isEpisode) {
                VideoLogReporter.reportVideoClick(this.selectedInfo, videoEntity?.watchInfo,
                        logProvider, getSelfPosition(), prevEpPosition, false, videoConfig?.label)
            }
            VideoLogReporter.reportVideoClick(this.selectedInfo, videoEntity, logProvider,
                    getSelfPosition(), prevEpPosition, false, videoConfig?.label)
        }
        VideoLogReporter.reportVideoEntry(videoEntity, logProvider,
                primaryVerticalOffset, isAutoNextEnabled(), videoConfig?.label)
        playerLogController?.setAutoPlay(isAutoNextEnabled())
        playbackListener?.setSeekOnStart(isAutoNextEnabled())
        // Control listeners are locked before loadVideo attaches the playback listener; onSwitched
        // unlocks them.
        setChoiceLocked(true)
        bottomTitleView?.setDrama(videoEntity)
        refreshTotalDuration()
        loadVideo()

        // The guard keeps a repeated selection from registering twice, which EventBus rejects with
        // an exception. onSwitched unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setDanmakuEnabled(DanmakuConfig.isDanmakuToggleOn())
        // A barrage callback is added on each selection; each shown barrage logs a barrage input
        // event.
        danmakuController?.addStateCallback(object : StateCallback {
            override fun onBarrageShown(shown: Boolean, item: Barrage?) {
                if (shown) {
                    VideoLogReporter.reportBarrageInput(logProvider, videoEntity)
                }
            }
        })

        bottomInteractLayout?.setDanmakuEnabled(DanmakuConfig.isDanmakuToggleOn())

        ActivitiesManager.instance.startPolling()
        // Restarting the timer here covers a page that opens in state 1 without a state change,
        // because the change listener would not fire.
        if (panelStateController?.getState() == 1) {
            cancelAutoImmersion()
            scheduleAutoImmersion()
        }
    }

    /**
     * Stop order: mark the page invisible so listeners ignore the pause, pause, reset controls and
     * timer, detach the playback listener, reset the player and drop its saved position, then
     * leave EventBus. The page is returned to state 1 if the card was in state 3, or if the switch
     * is enabled with orientation 1.
     */
    override fun onSwitched(switchInfo: LayoutState) {
        super.onSwitched(switchInfo)
        Log.e("VideoDetailHolder", "onPageInvisible ：${getSelfPosition()},orientation:${switchInfo.getOrientation()}," +
                "isSelectedByUserScroll:${switchInfo.isEnabled()},scrollOrientation: ${switchInfo.getTransitionType()}")
        invisibleWatchController?.addPageListener(switchInfo)
        pageVisible = false
        pauseAndResumeView?.visibility = View.GONE
        videoView?.pause()
        controlPanel?.reset()
        cancelAutoImmersion()
        setChoiceLocked(false)
        videoView?.removePlayerListeners(playbackListener)
        resetVideo()
        videoView?.clearSavedPosition()
        EventBus.getDefault().unregister(this)

        if (panelStateController?.getState() == 3
                || (switchInfo.isEnabled() && switchInfo.getOrientation() == 1)) {
            playerStatusController?.sharedViewStatus = 1
            setPanelState(1)
        }
        VideoLogReporter.reportGlide(switchInfo, logProvider, videoEntity)
    }

    /**
     * Re-showing the cover on attach hides any stale frame until the next playback start hides it
     * again.
     */
    override fun onAttach() {
        super.onAttach()
        videoView?.pause()
        bottomInteractLayout?.resetPraiseAnimation()
        coverView?.visibility = View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        resumePlayback()
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseOnDetach()
    }

    //这个得在页面销毁的时候调用
    private fun releaseOnDetach() {
        val layoutState = LayoutState()
        layoutState.setEnabled(false)
        layoutState.setOrientation(-1)
        layoutState.setTransitionType(-1)
        onSwitched(layoutState)
    }

    private fun updateBottomTitle() {
        bottomTitleView?.let {
            it.setDrama(videoEntity)
            it.setLogProvider(logProvider)
        }
    }

    /**
     * Staff info already in the store is applied at once; otherwise onExtraLoaded fills it in
     * later.
     */
    private fun bindEntityToViews() {
        bottomInteractLayout?.bindVideoDetail(videoEntity)
        staffInfoLayout?.bindEntity(logProvider, videoEntity)
        val staffEntity = playerStatusController?.staffEntity
        staffEntity?.let {
            staffInfoLayout?.setStaffInfo(it)
        }
        bottomInteractLayout?.setLogProvider(logProvider)
        bottomContainerListener.setLogProvider(logProvider)
    }

    private fun bindControlPanel() {
        controlPanel?.setSecondaryActionLinkage(containerModel?.getPagerController())
        refreshTotalDuration()
    }

    /**
     * The entity duration is in seconds and the panel takes milliseconds; 90 becomes 90000. A
     * missing duration gives 0.
     */
    private fun refreshTotalDuration() {
        val duration = (videoEntity?.watchInfo?.videoInfo?.duration ?: 0) * 1000
        controlPanel?.setTotalDurationMS(duration)
        progressBar?.totalDurationMS = duration
    }

    /**
     * A new helper is queued on every call: bind, selection, refresh and each prepared choice.
     * Nothing is queued when no loader was injected.
     */
    private fun loadNodeInfo() {
        val detailHelper = DetailDataHelper(videoEntity, object : DetailDataHelper.DetailCallback {
            override fun onDetailUpdated() {
                bottomInteractLayout?.bindVideoDetail(videoEntity)
                bottomTitleView?.setSubscribeInfo(videoEntity?.dramaInfo?.subscribeInfo)
                updateBottomTitle()
            }

            override fun onExtraLoaded(staffInfo: StaffList) {
                // Only the first non-empty staff list is kept. It is written to the store and
                // pushed to other pages with payload 2; later lists are ignored.
                if (!staffInfo.hasStaffs()) {
                    return
                }
                val statusEntity = playerStatusController ?: return
                if (statusEntity.staffEntity == null) {
                    statusEntity.staffEntity = staffInfo
                    staffInfoLayout?.setStaffInfo(staffInfo)
                    containerModel?.getPagerController()?.updateItem(getSelfPosition(), 2)
                }
            }

            override fun onError(errno: Int) {
                // Only this errno hides the video and shows the resource-invalid view; other
                // errors leave the page as it is.
                if (errno == 331002) {
                    if (videoView != null) {
                        videoView!!.pause()
                        videoView!!.setVisibility(View.INVISIBLE)
                    }
                    if (resourceInvalidView != null) {
                        resourceInvalidView!!.setVisibility(View.VISIBLE)
                    }
                }
            }
        })
        nodeInfoDataLoader?.addRequest(detailHelper)
    }

    /**
     * Used for branch choices and for the first-node reset after completion. The panel keeps
     * immersion if the shared status is 5 and otherwise returns to state 1; the same seconds-to-ms
     * conversion applies as in refreshTotalDuration.
     */
    private fun preparePlayback(url: String?, duration: Int) {
        setVideoPath(url, duration)
        startPlayback()
        ThreadUtils.runOnUiThread(Runnable {
            // 沉浸模式下保持沉浸，否则恢复默认
            val state = playerStatusController?.sharedViewStatus
            if (state == null || state != 5) {
                setPanelState(1)
            } else {
                setPanelState(state)
            }

            val durationMS = duration * 1000
            controlPanel?.setTotalDurationMS(durationMS)
            progressBar?.totalDurationMS = durationMS
        })
        loadNodeInfo()
    }

    /** 有分支选项时展示选项卡 */
    private fun showOptionCard() {
        // Posted to the UI thread because onCompletion calls it from the player listener. A
        // non-empty choice list closes the episode card and switches to state 3, which shows only
        // the option card.
        ThreadUtils.runOnUiThread(Runnable {
            if (videoEntity == null || videoEntity?.episode == null) {
                return@Runnable
            }
            val choices = videoEntity?.episode?.choices
            optionCardView?.setLogProvider(logProvider)
            if ((choices?.size ?: 0) > 0) {
                if (cardController?.isShowing() == true) {
                    cardController?.hide()
                }
                setPanelState(3)
                optionCardView?.setLogProvider(logProvider)
                optionCardView?.bindData(videoEntity)
            }
        })
    }

    /** 切换到所选分支并播放 */
    private fun applyChoice(nodeChoice: DetailNode) {
        // The entity is switched to the chosen node, so the next play uses the choice's play info.
        // isFirstJump is cleared, so later logic treats this as a user jump.
        choiceSwitching = true
        videoEntity?.source = nodeChoice.nodeId
        videoEntity?.clearEpisode()
        videoEntity?.videoInfo = nodeChoice.playInfo
        playerStatusController?.isFirstJump = false
        if (videoLogController is PlayerLogReporter) {
            (videoLogController as PlayerLogReporter).beginFramework(true, videoEntity?.videoInfo?.vid)
        }
        val primaryVerticalOffset = containerModel?.getVerticalScrollable()?.getVerticalOffset() ?: 0
        VideoLogReporter.reportVideoClick(selectedInfo, videoEntity, logProvider,
                3, getSelfPosition(), isAutoNextEnabled(), videoConfig?.label)
        VideoLogReporter.reportVideoEntry(videoEntity, logProvider, primaryVerticalOffset,
                isAutoNextEnabled(), videoConfig?.label)
        VideoLogReporter.reportBarrageInput(logProvider, videoEntity)
        preparePlayback(nodeChoice.playInfo?.clarity?.playUrl, nodeChoice.playInfo?.duration ?: 0)
    }

    /**
     * The playback listener is attached on every load, and setVideoPath goes through
     * setVideoPathIfChanged. A page whose controller does not report it visible gets its path set
     * but is not started; an empty URL shows the resource-invalid view instead.
     */
    private fun loadVideo() {
        videoView?.addPlayerListeners(playbackListener)
        val clarity = videoEntity?.videoInfo?.clarity
        setVideoScale(videoEntity?.watchInfo?.videoInfo?.aspectRatio?.toFloat() ?: 1.0f)
        loadingView?.setVisibility(View.GONE)
        if (!TextUtils.isEmpty(clarity?.playUrl)) {
            setVideoPath(clarity?.playUrl, videoEntity?.videoInfo?.duration ?: 0)
            if (controller?.isVisibleToUser() == true) {
                videoView?.start()
            }
        } else {
            resourceInvalidView?.visibility = View.VISIBLE
        }
    }

    /**
     * Delivered on the main thread. After updating this page's entity, the event is passed as an
     * updateItem payload, which bindPagePayload handles for types 2 and 8.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(statusEvent: DetailParam) {
        when (statusEvent.type) {
            1 -> { //关注状态变化
                if (TextUtils.equals(statusEvent.id, videoEntity?.authorInfo?.uk)) {
                    videoEntity?.authorInfo?.followInfo?.isFans = statusEvent.enabled
                }
                staffInfoLayout?.updateFollowState(statusEvent.id, statusEvent.enabled)
            }
            2 -> { //剧的订阅状态改变了
                if (TextUtils.equals(videoEntity?.dramaInfo?.dramaId, statusEvent.id)) {
                    // Subscribe state is stored as 1 or 0 from the event's enabled flag.
                    videoEntity?.dramaInfo?.subscribeInfo?.subscribe = if (statusEvent.enabled) 1 else 0
                    bottomTitleView?.setSubscribeInfo(videoEntity?.dramaInfo?.subscribeInfo)
                }
            }
            8 -> {
                operateActivitiesBinder?.updateFinishState()
            }
        }
        containerModel?.getPagerController()?.updateItem(getSelfPosition(), statusEvent)
    }

    /**
     * The default layout is restored even when no card was open.
     */
    fun dismissCard() {
        if (cardController?.isShowing() == true) {
            containerModel?.getVerticalScrollable()?.setVerticalScrollEnable(true)
            cardController?.hide()
        }
        showDefaultLayout()
    }

    override fun onItemSelected(message: PagerController.ItemInfo) {
        val type = message.getType()
        // Pager-type messages toggle playback, and initial-page messages close an open card; other
        // types are ignored.
        if (type == DetailConfig.pagerType) {
            syncPlaybackState()
        } else if (type == DetailConfig.initialPage) {
            if (cardController?.isShowing() == true) {
                dismissCard()
            }
        }
    }

    //设置占满全屏,根据视频宽高占满全屏
    private fun setVideoScale(ratio: Float) {
        VideoLayoutHelper.layoutVideo(ratio,
                VideoCropConfig.getVideoRatioThreshold(), videoView)
    }

    /**
     * The cover is shown before loading, so it covers the video from bind until playback starts.
     */
    private fun setCover(url: String?) {
        coverView?.setVisibility(View.VISIBLE)
        DraweeImageLoader.with(itemView.context)
                .resizeWithRatio(mScreenWidth, mScreenHeight, 1200)
                .load(url)
                .setPlaceholderDrawable(LoadingPlaceholderDrawable())
                .into(coverView)
    }

    private fun setVideoPath(url: String?, duration: Int) {
        // The player config is created lazily on the first path set.
        if (videoView?.getPlayerConfig() == null) {
            videoView?.setPlayerConfig(PlayerConfig())
        }
        // seconds, as play_info gives it; the player falls back on it where the video's metadata has none
        videoView?.getPlayerConfig()?.duration = duration * 1000
        videoView?.setVideoPathIfChanged(url)
    }

    /**
     * The cover is shown before resetting so the cleared surface is never visible.
     */
    private fun resetVideo() {
        coverView?.visibility = View.VISIBLE
        videoView?.reset()
    }

    private fun initPlayers() {
        // The ticker feeds updateProgress, which drives the control panel, the progress bar, the
        // speed gesture and the 80% report.
        val ticker = ProgressTicker()
        ticker.setEnabled(true)
        ticker.setValueCallback(object : ProgressTicker.ValueCallback2<Int> {
            override fun call(currentMs: Int) {
                updateProgress(currentMs)
            }
        })
        progressController = ticker
        danmakuLogController = DanmaKuControlPlugin(danmakuController)
        playbackListener = PlaybackListener()
        playerLogController = PlayStatsTracker()
        // The two overlays hand off to each other: the error overlay's ready callback schedules
        // hiding the loading view, and the loading overlay's ready callback hides the error
        // overlay's loading.
        errorController = LoadingOverlay(errorView, object : ReadyListener {
            override fun onReady() {
                loadingController?.scheduleHide()
            }
        }, null)
        loadingController = DelayedOverlayController(loadingView, object : ReadyListener {
            override fun onReady() {
                errorController?.hideLoading()
            }
        }, null)

        // The error handler is found in the player's listener registry by class name. If none is
        // registered, stats collection gets null and the controls list omits it.
        val errorHandler = videoView?.findListenerRegistry(PlaybackErrorHandler::class.java.getName())
                as? PlaybackErrorHandler
        errorHandler?.setObserver(this)
        playerController = PlayStatsCollector(playerListener, errorHandler)
        controllers = mutableListOf<ControlVisibilityListener>().apply {
            add(playerController!!)
            add(playbackListener!!)
            add(progressController!!)
            errorHandler?.let { add(it) }
        }
    }

    /** 重建进度监听并重新开始播放 */
    private fun releasePage() {
        progressController?.destroy()
        videoView?.removePlayerListeners(progressController)
        ThreadUtils.runOnUiThread(Runnable {
            val ticker = ProgressTicker()
            ticker.setEnabled(true)
            ticker.setValueCallback(object : ProgressTicker.ValueCallback2<Int> {
                override fun call(currentMs: Int) {
                    updateProgress(currentMs)
                }
            })
            this.progressController = ticker
            videoView?.addPlayerListeners(this.progressController)
            videoView?.start()
        })
    }

    private fun updateProgress(currentPosition: Int) {
        controlPanel?.updateProgress(currentPosition, videoView?.getBufferPercentage() ?: 0)
        progressBar?.update(currentPosition, videoView?.getBufferPercentage() ?: 0)
        pressSpeedController?.onScrollTo(currentPosition)
        // Worked case: duration 100 → 100000 ms. At 80000 ms the ratio reaches 0.8 and one report
        // is sent. Any later tick below 80% clears the flag, so seeking back and passing 80% again
        // sends another report. A zero duration never reports.
        val duration = (videoEntity?.videoInfo?.duration ?: 0) * 1000
        // 播放进度达到80%
        var isExecuted = duration > 0 && currentPosition * 1.0f / duration >= 0.8
        if (isExecuted && !progressReported) {
            progressReported = true
            VideoLogReporter.reportPlayPercentage(logProvider, videoEntity)
        }
        if (!isExecuted) {
            progressReported = false
        }
    }

    private fun sendDanmaku(danmakuText: String, textColor: Int, danmakuStyle: String?, callback: BarrageCallback?) {
        // Nothing is sent without a vid. The send position comes from the progress ticker.
        val vid = videoEntity?.videoInfo?.vid ?: return
        val position = getCurrentPosition()
        DanmakuSender.instance.sendDanmaku(danmakuText, vid, position, danmakuStyle, textColor, object : BarrageCallback {
            override fun onSuccess(danmakuModel: Danmaku) {
                danmakuController?.addDanmaku(danmakuModel)
                // Clearing this flag after a successful send lets resumePlayback restart the
                // video.
                playing = false
                callback?.onSuccess(danmakuModel)
            }

            override fun onError(msg: String) {
                ToastUtil.showText(msg)
                callback?.onError(msg)
            }
        })
    }

    fun updatePlaybackFlags(useSurface: Boolean, offlineReady: Boolean) {
        playerController?.setPlaybackFlags(useSurface, offlineReady)
    }

    /**
     * 刷新数据源，进行重置
     */
    private fun refreshEntity() {
        // Puts the entity back on its first node and restores the episode, then refreshes the
        // interact bar and queues node info again.
        videoEntity?.let {
            it.updateVideoInfo()
            it.restoreEpisode()
            it.source = it.watchInfo?.firstNodeId
            bottomInteractLayout?.updateVideoDetail(it)
            loadNodeInfo()
        }
    }

    private fun setPanelState(state: Int) {
        panelStateController?.setState(state)
    }

    /**
     * Entering an interaction always gives state 2. Leaving one restores state 1, except in state
     * 3, so an open option card is not hidden.
     */
    private fun setInteractionState(interacting: Boolean) {
        if (interacting) {
            this.interacting = true
            setPanelState(2)
        } else {
            this.interacting = false
            //展示互动选项时保持当前状态
            if (panelStateController?.getState() != 3) {
                setPanelState(1)
            }
        }
    }

    private fun isAutoNextEnabled(): Boolean = videoConfig?.isAutoNext ?: false


    //************************************************************************************************************************************************************************************************************************************
    //一些对外方法

    /**
     * 外部获取视频Title
     */
    fun getVideoTitle(): String = videoEntity?.source ?: ""

    /**
     * Pausing also records PAUSE in the shared store.
     */
    fun pausePlayer() {
        videoView?.pause()
        playerStatusController?.playerStatus = PlayerStatus.PAUSE
    }

    fun seekTo(progress: Int) {
        videoView?.seekTo(progress)
    }

    fun isPaused(): Boolean {
        return videoView?.getCurrentState() == 4
    }

    /**
     *  是否显示card
     */
    fun isCardShowing(): Boolean = cardController?.isShowing() ?: false

    /**
     *  恢复播放，用户手动暂停的不恢复
     */
    private fun resumePlayback() {
        if (playing) { //这里只恢复普通播放状态的，pause状态不恢复
            return
        }
        //显示选项卡时不恢复播放
        if (optionCardView?.getVisibility() == View.VISIBLE) {
            return
        }
        //弹幕输入框显示时不自动播放
        if (bottomInteractLayout?.getDanmuInputDialogIsShowing() == true) {
            return
        }
        startPlayback()
        ActivitiesManager.instance.startPolling()
        operateActivitiesBinder?.syncActivityState()
    }

    /**
     * 暂停播放
     */
    private fun pausePlayback() {
        pausePlayer()
        ActivitiesManager.instance.stopPolling()
    }

    fun startPlayback() {
        // PLAYING is recorded before the network check, so the store says playing even when the
        // start is skipped. The start is skipped only if the error view is visible and no network
        // is available.
        playerStatusController?.playerStatus = PlayerStatus.PLAYING
        //网络异常时，不启动播放
        if (errorView?.getVisibility() == View.VISIBLE && !NetworkUtils.isNetworkAvailable(Application.getInstance())) {
            return
        }
        videoView?.start()
    }

    //设定播放速率
    fun setPlaybackSpeed(speed: Float) {
        // Danmaku take the same speed so they stay in step with the video.
        videoView?.setSpeed(speed)
        danmakuController?.setSpeed(speed)
    }

    /**
     * Called back from playerListener each time playback starts.
     */
    fun setVideoStateController(controller: ActionListener?) {
        videoStateController = controller
    }

    fun setTraceEpisodeTipsController(traceEpisodeTipsController: DetailPanel) {
        this.traceEpisodeTipsController = traceEpisodeTipsController
    }

    fun setCardController(cardController: PopupView) {
        this.cardController = cardController
    }

    fun setNodeInfoDataLoader(nodeInfoDataLoader: VideoDetailLoader) {
        this.nodeInfoDataLoader = nodeInfoDataLoader
    }

    fun setVideoConfig(config: PlaybackOptions?) {
        videoConfig = config
    }

    /**
     * Only stored here; bindPage and bindEntityToViews pass it on to the child views.
     */
    fun setLogProvider(logProvider: PageInfoProvider) {
        this.logProvider = logProvider
    }

    /**
     * get video progress
     */
    fun getCurrentPosition(): Int = progressController?.getCurrentPosition() ?: 0

    fun setPressSpeedController(pressChangeSpeedController: TouchController) {
        this.pressSpeedController = pressChangeSpeedController
    }

    /**
     * Also passed to playerListener through getPlayer. applyChoice uses it only when it is a
     * PlayerLogReporter.
     */
    fun setVideoLogController(videoLogController: PlayerCallback) {
        this.videoLogController = videoLogController
        playerListener.getPlayer(videoLogController)
    }

    /**
     *  监听页面不可见
     */
    fun setInvisibleWatchController(onInvisibleToVideoWatchController: PagerListener) {
        // Receives every LayoutState passed to onSwitched, including the synthetic one from
        // onDestroy.
        this.invisibleWatchController = onInvisibleToVideoWatchController
    }
}
