/*
 * Drives one full-screen page of a paged dynamic-video list: bindPage fills it from a
 * DynamicDetailEntity, onSelected starts playback and danmaku, and onSwitched, which onDestroy
 * also reaches, undoes that work. Player events reach several listeners on the QuickVideoView. A
 * ProgressTicker moves the control panel and fires a one-time 80% stat, and a loading overlay and
 * a delayed overlay hide each other when ready. On completion the ticker is rebuilt and playback
 * restarts. A StatusViewController shows or hides the overlays with integer states 1, 2 and 6. The
 * wasPlayingBeforePause flag, shared by tap toggling and lifecycle resume, keeps a user-paused
 * video paused.
 */
package com.baidu.drama.app.dynamics.detail.video

import android.annotation.SuppressLint
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import com.baidu.drama.Application
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.refresh.RefreshSubscriber
import com.baidu.drama.app.refresh.event.CountSubscriber.CountEvent
import com.baidu.drama.app.refresh.event.FlagSubscriber.FlagEvent
import com.baidu.drama.app.detail.activities.ActivitiesManager
import com.baidu.drama.app.detail.config2.VideoCropConfig
import com.baidu.drama.app.detail.danmaku.DanmakuController
import com.baidu.drama.app.detail.danmaku.callback.BarrageCallback
import com.baidu.drama.app.detail.danmaku.model.Danmaku
import com.baidu.drama.app.detail.danmaku.request.DanmakuSender
import com.baidu.drama.app.detail.entity.Clarity
import com.baidu.drama.app.detail.config.DetailParam
import com.baidu.drama.app.detail.player.DelegatingPlayerListener
import com.baidu.drama.app.detail.player.stats.DanmaKuControlPlugin
import com.baidu.drama.app.detail.player.stats.PlayStatsCollector
import com.baidu.drama.app.detail.player.view.VideoErrorView
import com.baidu.drama.app.detail.player.view.VideoLoadingView
import com.baidu.drama.app.detail.util.DetailUtils
import com.baidu.drama.app.detail.util.VideoLayoutHelper
import com.baidu.drama.app.detail.view.LoadingPlaceholderDrawable
import com.baidu.drama.app.detail.view.ResourceInvalidView
import com.baidu.drama.app.detail.view.StatusViewController
import com.baidu.drama.app.detail.view.VideoControlPanel
import com.baidu.drama.app.detail.view.ViewStatusView
import com.baidu.drama.app.dynamics.config.DanmakuConfig
import com.baidu.drama.app.dynamics.detail.video.interaction.VideoDataListener
import com.baidu.drama.app.dynamics.detail.video.log.PlayLogTracker
import com.baidu.drama.app.dynamics.entity.DynamicDetailEntity
import com.baidu.drama.app.dynamics.stats.DynamicStats
import com.baidu.drama.infrastructure.adapter.listener.GestureHelper
import com.baidu.drama.infrastructure.image.DraweeImageLoader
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
import com.baidu.minivideo.player.foundation.dispatch.controller.AbstractPlayerController
import com.baidu.minivideo.player.foundation.dispatch.controller.ReadyListener
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.PagerState
import com.baidu.minivideo.widget.pager.ViewType
import com.baidu.mv.drama.R
import com.pridatec.emoji.EmojiSpanBuilder
import com.facebook.drawee.view.SimpleDraweeView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DynamicsVideoViewHolder(itemView: View) : PageHolder(itemView), PlaybackErrorHandler.ErrorObserver {
    private var videoView: QuickVideoView? = null
    private var videoViewContainer: FrameLayout? = null
    private var coverView: SimpleDraweeView? = null
    private var errorView: VideoErrorView? = null
    private var loadingView: VideoLoadingView? = null
    private var pauseResumeView: View? = null
    private var invalidView: ResourceInvalidView? = null
    private var logProvider: PageInfoProvider? = null
    private var progressTicker: ProgressTicker? = null
    private var detailPlayerHelper: PlayStatsCollector? = null
    private var errorPresenter: LoadingOverlay? = null
    private var loadingPresenter: DelayedOverlayController? = null

    private var danmakuPlayerAdapter: DanmaKuControlPlugin? = null
    /**
     * Views and listeners that setPlayersActive toggles; this is not the same set that
     * attachPlayerListeners registers on the video view, since it also holds playerEventListener
     * and the error handler.
     */
    private var playerListeners: MutableList<ControlVisibilityListener>? = null
    /**
     * Set true only when the user pauses by tapping; while true, handleResume leaves the video
     * paused. A successful danmaku send and page switching clear it.
     */
    private var wasPlayingBeforePause = false

    private var linkageController: StatusViewController? = null
    private var selectedInfo: PagerState.ScrollInfo? = null
    /**
     * True between a non-dragging onSelected and the next onSwitched; PlayerEventListener reads it
     * before hiding the pause overlay.
     */
    private var selected = false
    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var interactLayout: InteractLayout? = null
    private var danmakuInputLayout: DanmakuInputLayout? = null
    private var danmakuManager: DanmakuController? = null
    /**
     * Latch for the 80% progress stat, so the report is sent once per pass over the threshold
     * rather than on every tick.
     */
    private var progressReported = false

    private var playerEventListener: PlayerEventListener? = null
    private var videoStatsTracker: PlayLogTracker? = null

    private var controlPanel: VideoControlPanel? = null
    private var actionLinkageController: VideoDataListener? = null
    private var dataLoader: VideoDetailLoader? = null
    private var currentItem: DynamicDetailEntity? = null
    private var danmakuContainer: FrameLayout? = null

    /**
     * Seeking moves the overlays to state 6 (panel only) and back to state 1 when done, and
     * reports progress once per finished drag.
     */
    private val controlPanelCallback = object : VideoControlPanel.ControlPanelCallback {
        override fun onSeekTo(position: Int) {
            videoView?.seekTo(position)
        }

        override fun onSeekStart() {
            setLinkageState(6)
        }

        override fun onSeekFinished() {
            setLinkageState(1)
            VideoLogger.reportPlayProgress(logProvider, currentItem?.vid)
        }
    }

    /**
     * Retry clears the error overlay's loading state, resets the player and runs the same
     * preparation as selection, so the URL and ratio are applied again.
     */
    private val retryListener = object : VideoErrorView.OnRetryListener {
        override fun onRetryClick(view: View) {
            errorPresenter?.cancelLoading()
            resetPlayerView()
            preparePlayback()
        }
    }

    /**
     * The cover stays visible until the player reports a real start, which avoids a black frame
     * between binding and first render.
     */
    private val playerListener = object : DelegatingPlayerListener() {
        override fun reportPlayStart(isCached: Boolean, lastErrorCode: Int, playerExt: String) {
            super.reportPlayStart(isCached, lastErrorCode, playerExt)
            VideoLogger.reportPlayStart(logProvider, currentItem)
            coverView?.visibility = View.GONE
        }
    }


    /**
     * Screen size is read once here and later bounds the cover image decode size in loadCover.
     */
    private val mScreenWidth: Int
    private val mScreenHeight: Int

    /**
     * The order of the init calls matters: danmakuContainer must be found before initDanmaku,
     * initDanmaku must run before initPlayers because DanmaKuControlPlugin takes danmakuManager,
     * and initPlayers must run before attachPlayerListeners, which registers the objects it
     * creates.
     */
    init {
        videoView = itemView.findViewById(R.id.quick_video_view)
        coverView = itemView.findViewById(R.id.video_cover)
        errorView = itemView.findViewById(R.id.video_error_view)
        loadingView = itemView.findViewById(R.id.video_loading_view)
        pauseResumeView = itemView.findViewById(R.id.pause_and_resume_view)
        invalidView = itemView.findViewById(R.id.resourceInvalidView)
        titleView = itemView.findViewById(R.id.title_view)
        contentView = itemView.findViewById(R.id.content_view)
        interactLayout = itemView.findViewById(R.id.interact_layout)
        danmakuInputLayout = itemView.findViewById(R.id.danmaku_input_layout)
        controlPanel = itemView.findViewById(R.id.video_control_panel)
        val panel = controlPanel
        if (panel != null) {
            panel.setControlPanelCallback(controlPanelCallback)
            panel.setRightTimeViewVisibility(View.GONE)
            panel.applyConstraints(object : VideoControlPanel.ConstraintSetUpdater {
                override fun update(constraintSet: ConstraintSet) {
                    // Raises the seek bar 31dp above the panel bottom, converted to pixels for
                    // this screen's density.
                    constraintSet.setMargin(R.id.seek_bar, ConstraintSet.BOTTOM, DisplayUtils.dip2px(itemView.context, 31.0f))
                }
            })
        }
        danmakuContainer = itemView.findViewById(R.id.danmaku_view_container)
        errorView?.setRetryListener(retryListener)
        mScreenWidth = DisplayUtils.getScreenWidth(itemView.context)
        mScreenHeight = DisplayUtils.getScreenHeight(itemView.context)
        initDanmaku()
        initLinkage()
        initPlayers()
        attachPlayerListeners()

        // Single tap is swallowed; double tap toggles playback and logs with the gesture flag set
        // to true.
        GestureHelper.attach(itemView, object : GestureHelper.SingleTapListener {
            override fun onSingleTap(view: View) {
                ignoreTap()
            }
        }, object : GestureHelper.DoubleTapListener {
            override fun onDoubleTap(view: View, event: MotionEvent) {
                updatePlaybackState()
            }
        }, null)
        // The pause overlay's click toggles playback the same way as a double tap, but logs with
        // the gesture flag false.
        pauseResumeView?.setOnClickListener {
            val isPlaying = videoView?.isPlaying == true
            VideoLogger.reportPlayClick(logProvider, currentItem?.vid, isPlaying, false)
            updatePlaybackStateInternal()
        }

        danmakuInputLayout?.danmaKuInputLayoutCallback = object : DanmakuInputLayout.DanmakuInputCallback {
            override fun onDanmakuSent(content: String?, color: Int?, time: String?, callback: BarrageCallback?) {
                if (content != null) {
                    // Color is force-unwrapped, so whenever content is non-null the caller must
                    // also pass a color. The send is still logged when content is null.
                    sendDanmaku(content, color!!, time, callback)
                }
                VideoLogger.reportBarrageSend(logProvider, currentItem?.vid)
            }

            override fun onSwitchChanged(checked: Boolean) {
                updateDanmakuPlaybackState(checked)
                VideoLogger.reportBarrageSwitch(logProvider, currentItem?.vid, checked)
            }

            override fun onInputVisibilityChanged(visible: Boolean) {
                // Opening the input hides all overlays (state 2), pauses and stops activity
                // polling. Closing it restores state 1 and resumes unless the user had paused by
                // tap.
                setLinkageMode(visible)
                if (visible) {
                    handlePause()
                } else {
                    handleResume()
                }
            }

            override fun onInputClicked() {
                VideoLogger.reportBarrageInput(logProvider, currentItem?.vid)
            }
        }

        // A like change pushes the like state and count; a comment change pushes the comment
        // count.
        interactLayout?.interactCallback = object : InteractCallback {
            override fun onPraiseChanged() {
                actionLinkageController?.onDetailBound(
                        FlagEvent(currentItem?.vid, currentItem?.stat?.isLiked ?: false,
                                currentItem?.origin?.likeCount ?: 0))
            }

            override fun onCommentChanged() {
                actionLinkageController?.onDetailBound(CountEvent(currentItem?.title, currentItem?.origin?.commentCount ?: 0))
            }
        }
        if (DetailUtils.isNetworkChangedNoWifi()) {
            DetailUtils.checkWifiForPlay(itemView.context)
        }

        titleView?.setOnClickListener {
            interactLayout?.jumpToAuthor()
        }
    }

    /**
     * Silently does nothing when there is no bound item or no video vid. The danmaku is stamped
     * with the ticker's current position, which is 0 if no ticker exists.
     */
    private fun sendDanmaku(content: String, color: Int, time: String?, callback: BarrageCallback?) {
        val entity = currentItem ?: return
        val vid = entity.video?.vid ?: return
        val offset = getCurrentPosition()
        DanmakuSender.instance.sendDanmaku(content, vid, offset, time, color, object : BarrageCallback {
            override fun onSuccess(danmaku: Danmaku) {
                // On success the danmaku shows at once and the pause flag is cleared, so closing
                // the input afterwards resumes playback.
                danmakuManager?.addDanmaku(danmaku)
                wasPlayingBeforePause = false
                callback?.onSuccess(danmaku)
            }

            override fun onError(error: String) {
                ToastUtil.showText(error)
                callback?.onError(error)
            }
        })
    }

    private fun initDanmaku() {
        // With the config switch off the controller stays null, and every later danmaku call in
        // this class becomes a no-op through safe calls.
        danmakuManager = if (DanmakuConfig.isDanmakuSwitchOn()) {
            DanmakuController(itemView.context, danmakuContainer!!)
        } else {
            null
        }
    }

    /**
     * Every view here is force-unwrapped, so the layout must contain all five or construction
     * throws. State 2 maps to no views, which hides them all.
     */
    private fun initLinkage() {
        val title = ViewStatusView(titleView!!)
        val content = ViewStatusView(contentView!!)
        val list = mutableListOf<StatusViewController.StatusView?>()
        list.add(controlPanel!!)
        list.add(interactLayout!!)
        list.add(title)
        list.add(content)
        list.add(danmakuInputLayout!!)
        val linkage = StatusViewController(list.toTypedArray())

        //都隐藏的状态
        linkage.setViewsForState(2, null)

        //面板和title都显示的状态
        linkage.setViewsForState(1, arrayOf<StatusViewController.StatusView?>(
                controlPanel!!, interactLayout!!, danmakuInputLayout!!, title, content))

        //面板在拖动状态(当前进度的)
        linkage.setViewsForState(6, arrayOf<StatusViewController.StatusView?>(controlPanel!!))
        linkageController = linkage
    }

    private fun updateDanmakuPlaybackState(show: Boolean) {
        if (show) {
            // Shows danmaku aligned to the ticker position in milliseconds, telling the controller
            // whether the video is currently playing.
            danmakuManager?.showDanmaku(getCurrentPosition().toLong(), videoView?.isPlaying ?: false)
        } else {
            danmakuManager?.hideDanmaku()
        }
    }

    private fun updatePlaybackState() {
        val isPlaying = videoView?.isPlaying == true
        VideoLogger.reportPlayClick(logProvider, currentItem?.vid, isPlaying, true)
        updatePlaybackStateInternal()
    }

    /**
     * A playing video is paused and the resume overlay shown. Otherwise the flag is cleared and
     * resumeVideo may still refuse to start if the error view is showing with no network.
     */
    private fun updatePlaybackStateInternal() {
        val videoView = videoView
        if (videoView != null && videoView.isPlaying) {
            wasPlayingBeforePause = true
            pauseVideo()
            pauseResumeView?.visibility = View.VISIBLE
        } else {
            wasPlayingBeforePause = false
            resumeVideo()
        }
    }

    /**
     * The model must be a DynamicDetailEntity or the cast throws. The log provider should be set
     * before this runs, because it is handed to the tracker and the interact layout here.
     */
    override fun bindPage(position: Int, model: ViewType) {
        Log.e("uf-DynamicsVideo", "--> onBind: position: " + position)
        currentItem = model as DynamicDetailEntity
        videoStatsTracker?.setLogProvider(logProvider)
        videoStatsTracker?.setCurrentEntity(currentItem)
        // Clears an invalid-resource view left by an earlier bind, because preparePlayback only
        // ever makes it visible.
        invalidView?.visibility = View.GONE
        videoView?.visibility = View.VISIBLE
        val videoInfo = currentItem?.video
        // A missing aspect ratio falls back to 1.778, roughly 16:9.
        val ratio = videoInfo?.aspectRatio?.toFloat() ?: 1.778f
        updateVideoRatio(ratio)
        loadCover(videoInfo?.firstFrame)
        updateTitleAndContent()
        bindInteractLayout()
        updateSeekState()
        setupDataLoader()
    }

    override fun onSelected(selectedInfo: PagerState.ScrollInfo) {
        Log.e("uf-DynamicsVideo", "--> onPageSelected: position: " + getSelfPosition()
                + " ，scrollOrientation: " + selectedInfo.transitionType
                + " ,isSelectedByUserScroll : " + selectedInfo.isSettling + " ")
        // A selection reported mid-drag is ignored, so playback only starts once the pager settles
        // on this page.
        if (selectedInfo.isDragging) {
            return
        }
        selected = true
        this.selectedInfo = selectedInfo
        setPlayersActive(true)
        updateDuration()
        preparePlayback()
        updateDanmakuPlaybackState(DanmakuConfig.isToggleOn())
        danmakuInputLayout?.updateState(DanmakuConfig.isToggleOn())
        // EventBus throws when an already registered subscriber registers again, so the check lets
        // repeated selections run safely.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onSwitched(switchInfo: PagerState.LayoutState) {
        Log.e("uf-DynamicsVideo", "--> onPageInvisible: position: " + getSelfPosition()
                + " ， scrollOrientation: " + switchInfo.transitionType
                + " ,isSelectedByUserScroll : " + switchInfo.isEnabled + " ")
        // Reverses onSelected: clears the user-pause flag and overlay, stops and resets the
        // player, and deactivates listeners. It also removes playerEventListener, which
        // preparePlayback adds on each selection, and forgets the saved position so the next
        // selection starts fresh.
        selected = false
        wasPlayingBeforePause = false
        pauseResumeView?.visibility = View.GONE
        videoView?.pause()
        controlPanel?.reset()
        setPlayersActive(false)
        videoView?.removePlayerListeners(playerEventListener)
        resetPlayerView()
        videoView?.clearSavedPosition()
        EventBus.getDefault().unregister(this)
    }

    override fun onAttach() {
        super.onAttach()
        // Re-showing the cover on attach hides any stale frame until reportPlayStart hides it
        // again.
        videoView?.pause()
        coverView?.visibility = View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        handlePause()
    }

    override fun onResume() {
        super.onResume()
        handleResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        handleDestroy()
    }

    @SuppressLint("SetTextI18n")
    private fun updateTitleAndContent() {
        titleView?.text = "@${currentItem?.authorInfo?.name}"
        // Empty or null content hides the content view. Otherwise the text is parsed as HTML and
        // then emoji spans are applied.
        if (currentItem?.content.isNullOrEmpty()) {
            contentView?.visibility = View.GONE
        } else {
            contentView?.visibility = View.VISIBLE
            val text = EmojiSpanBuilder.getInstance().buildSpannable(Application.getInstance(), Html.fromHtml(currentItem?.content), contentView)
            contentView?.text = text
        }
    }

    private fun bindInteractLayout() {
        val layout = interactLayout
        if (layout != null) {
            layout.logProvider = logProvider
            layout.bind(currentItem)
        }
    }

    /**
     * Videos shorter than the configured minimum get a zeroed, non-draggable seek bar; longer ones
     * get their total duration and drag enabled.
     */
    private fun updateSeekState() {
        val duration = currentItem?.video?.duration ?: 0
        val canSeek = isSeekEnabled(duration)
        if (canSeek) {
            updateDuration()
            controlPanel?.setSeekBarDragEnable(true)
        } else {
            val panel = controlPanel
            if (panel != null) {
                panel.updateProgress(0, 0)
                panel.setSeekBarDragEnable(false)
            }
        }
    }

    /**
     * The threshold is inclusive: if the minimum were 30, a 30-second video could seek and a
     * 29-second one could not.
     */
    private fun isSeekEnabled(totalDuration: Int): Boolean {
        return totalDuration >= DanmakuConfig.getMinProcessBarDuration()
    }

    private fun updateDuration() {
        val duration = currentItem?.video?.duration ?: 0
        // The entity duration is multiplied by 1000 before it is passed as milliseconds, e.g. 45
        // becomes 45000.
        val durationMs = duration * 1000
        controlPanel?.setTotalDurationMS(durationMs)
    }

    /**
     * Nothing happens if no loader was injected. On success the interact layout is rebound with
     * the refreshed entity, and one event carrying the like flag, like count and comment count
     * goes to the linkage controller. Failure is ignored.
     */
    private fun setupDataLoader() {
        val request = VideoDetailLoader.LoadRequest(currentItem, object : VideoDetailLoader.LoadCallback {
            override fun onLoadSuccess() {
                interactLayout?.bind(currentItem)
                val event = RefreshSubscriber.createEvent(
                        FlagEvent(currentItem?.vid, currentItem?.stat?.isLiked ?: false,
                                currentItem?.origin?.likeCount ?: 0),
                        CountEvent(currentItem?.title, currentItem?.origin?.commentCount ?: 0)
                )
                actionLinkageController?.onDataReady(event)
            }

            override fun onLoadFailed() {
            }
        })
        dataLoader?.submitRequest(request)
    }

    /**
     * Lays out the video for its ratio against the configured crop threshold, leaving the bottom
     * offset from dimens free.
     */
    private fun updateVideoRatio(ratio: Float) {
        val threshold = VideoCropConfig.getVideoRatioThreshold()
        VideoLayoutHelper.layoutVideoWithOffset(ratio, threshold, itemView.context.resources.getDimensionPixelOffset(R.dimen.dynamic_video_view_offset_bottom), videoView)
    }

    private fun loadCover(coverUrl: String?) {
        coverView?.visibility = View.VISIBLE
        DraweeImageLoader.with(itemView.context)
                .resizeWithRatio(mScreenWidth, mScreenHeight, 1200)
                .load(coverUrl)
                .setPlaceholderDrawable(LoadingPlaceholderDrawable())
                .into(coverView)
    }

    private fun setVideoPath(path: String?) {
        // Reuses the player's existing config when there is one, and only changes the path if it
        // differs, so a repeated selection with the same URL does not reload.
        var config: PlayerConfig? = videoView?.getPlayerConfig()
        if (config == null) {
            config = PlayerConfig()
        }
        config.accurateSeek = true
        config.debugEnabled = true
        config.duration = (currentItem?.video?.duration ?: 0) * 1000
        videoView?.setPlayerConfig(config)
        videoView?.setVideoPathIfChanged(path)
    }

    private fun resetPlayerView() {
        videoView?.reset()
    }

    /**
     * A tick updates the panel only for seekable videos, while the 80% stat runs for every video
     * with a positive duration.
     */
    private fun initPlayers() {
        progressTicker = ProgressTicker()
        progressTicker!!.setEnabled(true)
        progressTicker!!.setValueCallback(object : ProgressTicker.ValueCallback2<Int> {
            override fun call(arg: Int?) {
                val duration = currentItem?.video?.duration ?: 0
                if (isSeekEnabled(duration)) {
                    controlPanel?.updateProgress(arg, videoView?.getBufferPercentage() ?: 0)
                }
                // report once when playback passes 80% of the duration
                val ratio = arg!!.toFloat() / (duration * 1000)
                val hit = duration > 0 && ratio >= 0.8
                if (hit && !progressReported) {
                    progressReported = true
                    DynamicStats.logPlayPercentage(logProvider, currentItem?.vid)
                }
                if (!hit) {
                    progressReported = false
                }
            }
        })
        danmakuPlayerAdapter = DanmaKuControlPlugin(danmakuManager)
        playerEventListener = PlayerEventListener()

        // The two overlays are cross-linked: when the error overlay is ready it schedules the
        // loading overlay's hide, and when the loading overlay is ready it hides the error
        // overlay's loading state.
        errorPresenter = LoadingOverlay(errorView, object : ReadyListener {
            override fun onReady() {
                loadingPresenter?.scheduleHide()
            }
        }, null)
        loadingPresenter = DelayedOverlayController(loadingView, object : ReadyListener {
            override fun onReady() {
                errorPresenter?.hideLoading()
            }
        }, null)
        videoStatsTracker = PlayLogTracker()
        // The error handler is looked up by class name in the video view's registry. It is kept
        // only if it really is a PlaybackErrorHandler, in which case this holder becomes its
        // observer.
        val controller = videoView?.findListenerRegistry(PlaybackErrorHandler::class.java.name)
        val errorHandler = if (controller is PlaybackErrorHandler) controller else null
        errorHandler?.setObserver(this)
        detailPlayerHelper = PlayStatsCollector(playerListener, errorHandler)

        playerListeners = mutableListOf()
        playerListeners!!.add(detailPlayerHelper!!)
        playerListeners!!.add(playerEventListener!!)
        playerListeners!!.add(progressTicker!!)
        if (errorHandler != null) {
            playerListeners!!.add(errorHandler)
        }
    }

    private fun attachPlayerListeners() {
        videoView?.run {
            addPlayerListeners(progressTicker)
            addPlayerListeners(detailPlayerHelper)
            addPlayerListeners(errorPresenter)
            addPlayerListeners(loadingPresenter)
            addPlayerListeners(danmakuPlayerAdapter)
            addPlayerListeners(videoStatsTracker)
        }
    }

    /**
     * Each list entry is told its controls are active or inactive, with the immediate flag always
     * false.
     */
    private fun setPlayersActive(active: Boolean) {
        val total = playerListeners?.size ?: 0
        for (i in 0 until total) {
            ListUtils.getItem(playerListeners, i)?.onControlsToggled(active, false)
        }
    }

    /**
     * Adds playerEventListener each time, paired with its removal in onSwitched. An empty or null
     * URL shows the invalid-resource view instead of playing, and a valid one only starts if the
     * controller reports the page visible.
     */
    private fun preparePlayback() {
        videoView?.addPlayerListeners(playerEventListener)
        val clarity: Clarity? = currentItem?.video?.clarity
        val url = clarity?.playUrl
        val ratio = currentItem?.video?.aspectRatio?.toFloat() ?: 1.778f
        updateVideoRatio(ratio)
        loadingView?.visibility = View.GONE
        if (!TextUtils.isEmpty(url)) {
            setVideoPath(url)
            if (controller?.isVisibleToUser == true) {
                videoView?.start()
            }
        } else {
            invalidView?.visibility = View.VISIBLE
        }
    }

    private fun pauseVideo() {
        videoView?.pause()
    }

    private fun resumeVideo() {
        // Start is skipped while the error view is showing and the network is down, so a tap
        // cannot hide a real network error.
        val errorView = errorView
        if (errorView != null && errorView.visibility == View.VISIBLE &&
                !NetworkUtils.isNetworkAvailable(Application.getInstance())) {
            return
        }
        videoView?.start()
    }

    /**
     * Runs on completion: the old ticker is destroyed and unregistered, then a fresh one is built
     * on the UI thread, registered in both places and playback restarts. The new ticker's callback
     * only updates the panel; it has no duration check and no 80% report.
     */
    private fun recreatePlayer() {
        progressTicker?.destroy()
        videoView?.removePlayerListeners(progressTicker)
        progressTicker?.let { playerListeners?.remove(it) }
        ThreadUtils.runOnUiThread {
            progressTicker = ProgressTicker()
            (progressTicker as ProgressTicker).setEnabled(true)
            (progressTicker as ProgressTicker).setValueCallback(object : ProgressTicker.ValueCallback2<Int> {
                override fun call(arg: Int?) {
                    controlPanel?.updateProgress(arg, videoView?.getBufferPercentage() ?: 0)
                }
            })
            playerListeners?.add(progressTicker as ProgressTicker)
            videoView?.addPlayerListeners(progressTicker)
            videoView?.start()
        }
    }

    private fun getCurrentPosition(): Int {
        // Position comes from the ticker rather than the player and is 0 when no ticker exists.
        return progressTicker?.getCurrentPosition() ?: 0
    }

    private inner class PlayerEventListener : AbstractPlayerController(), ControlVisibilityListener {
        override fun onControlsToggled(visible: Boolean, immediate: Boolean) {}
        /**
         * Posted so the pause overlay is hidden after the current layout pass, and only for the
         * selected page.
         */
        override fun onViewAttached() {
            if (selected) {
                pauseResumeView?.post { pauseResumeView?.visibility = View.GONE }
            }
        }

        override fun onViewDetached() {}
        override fun onCompletion() {
            recreatePlayer()
        }

        override fun setVideoSize(width: Int, height: Int, wide: Boolean) {
            // This is the only place in this class that hands the danmaku controller the video's
            // vid; any other reported width leaves it unbound here.
            if (width == 904) {
                currentItem?.video?.vid?.let {
                    danmakuManager?.bindVideoVid(it)
                }
            }
        }
    }

    private fun setLinkageState(state: Int) {
        linkageController?.setState(state)
    }

    private fun setLinkageMode(transfer: Boolean) {
        if (transfer) {
            setLinkageState(2)
        } else {
            setLinkageState(1)
        }
    }

    private fun ignoreTap() {
    }

    private fun handlePause() {
        pauseVideo()
        ActivitiesManager.instance.stopPolling()
    }

    private fun handleResume() {
        if (wasPlayingBeforePause) {
            return
        }
        resumeVideo()
    }

    /**
     * Teardown reuses onSwitched with a disabled layout state whose orientation and transition
     * type are -1.
     */
    private fun handleDestroy() {
        val info = PagerState.LayoutState()
        info.isEnabled = false
        info.orientation = -1
        info.transitionType = -1
        onSwitched(info)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventArrived(statusEvent: DetailParam) {
    }

    fun setLogProvider(logProvider: PageInfoProvider) {
        this.logProvider = logProvider
    }

    fun setDataLoader(dataLoader: VideoDetailLoader) {
        this.dataLoader = dataLoader
    }

    fun setActionLinkageController(actionLinkageController: VideoDataListener) {
        this.actionLinkageController = actionLinkageController
    }

    /**
     * Opens the comment dialog, passing along whether it should be invoked automatically.
     */
    fun setCommentInput(openCommentParam: VideoLaunchParams.CommentInputArgs) {
        interactLayout?.showCommentDialog(openCommentParam.isAutoInvokeComment)
    }

    companion object {
    }
}
