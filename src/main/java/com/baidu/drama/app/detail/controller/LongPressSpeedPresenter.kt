/*
 * Drives long-press playback controls on a video detail page. A press on the right half of the
 * screen plays at the configured speed. A press on the left half starts a background loop that
 * posts speedUpdater to the UI thread every 900 ms to seek backwards. onDragStart undoes either
 * mode, and bindPageWithState supplies the current episode and holder. setContainer must run
 * before a press, because speedView is created there and every view call is skipped while it is
 * null.
 */
package com.baidu.drama.app.detail.controller

import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.detail.config2.DanmakuConfig
import com.baidu.drama.app.detail.config2.SpeedConfig
import com.baidu.drama.app.detail.entity.EpisodeDetail
import com.baidu.drama.app.detail.log.VideoLogReporter
import com.baidu.drama.app.detail.page.VideoDetailHolder
import com.baidu.drama.app.detail.view.LongPressSpeedView
import com.baidu.hao123.framework.utils.ThreadUtils
import com.baidu.hao123.framework.widget.ToastUtil
import com.baidu.minivideo.widget.pager.DefaultPageCallback
import com.baidu.minivideo.widget.pager.PageHolder
import com.baidu.minivideo.widget.pager.PagerState
import com.baidu.minivideo.widget.pager.ViewType
import com.baidu.minivideo.widget.pager.secondary.ContainerModel
import com.baidu.mv.drama.R
import common.pool.IoThreadPools
import common.utils.DisplayUtils

class LongPressSpeedPresenter : DefaultPageCallback(), TouchController {
    /**
     * True from dispatchTouch until onDragStart; canDrag returns it, so onScrollTo only updates
     * the view in this window.
     */
    private var speeding = false
    private var containerModel: ContainerModel? = null
    private var detailPage: VideoDetailHolder? = null
    private var container: ViewGroup? = null
    private var videoInfo: EpisodeDetail? = null
    private var logProvider: PageInfoProvider? = null

    /**
     * Written on the UI thread and read by the IO rewind loop, so a release is seen by the loop.
     */
    @Volatile
    private var pressing = false

    /**
     * Identifies the current rewind loop so an earlier loop stops once a newer press starts.
     */
    @Volatile
    private var pressId = 0

    /**
     * videoInfo and containerModel are cleared first, so a page whose type is not an EpisodeDetail
     * leaves both null; detailPage is only replaced for EpisodeDetail pages.
     */
    @Suppress("ObjectLiteralToLambda")
    override fun bindPageWithState(
        pageIndex: Int,
        pageCount: Int,
        selectedInfo: PagerState.ScrollInfo,
        containerModel: ContainerModel,
        pageHolder: PageHolder,
        viewType: ViewType?
    ) {
        videoInfo = null
        this.containerModel = null
        if (viewType !is EpisodeDetail) {
            return
        }
        videoInfo = viewType
        detailPage = pageHolder as? VideoDetailHolder
        detailPage?.setPressSpeedController(this)
         this.containerModel = containerModel
    }

    override fun dispatchTouch(motionEvent: MotionEvent) {
        if (!SpeedConfig.isSpeedSwitchOn()) {
            return
        }
        // Called here only for its haptic feedback when the press begins.
        onDragEnd()
        val totalDuration = videoInfo?.videoInfo?.duration ?: 0
        // A missing episode or duration gives 0; otherwise, for example, 90 becomes 90000.
        val totalDurationMs = totalDuration * 1000
        ThreadUtils.runOnUiThread(Runnable { speedView?.setTotalDurationMS(totalDurationMs) })
        speeding = true
        // Turns off pager interaction so the held press cannot change pages.
        containerModel?.pagerController?.setInteractionEnabled(false)
        // 禁用列表滑动
        containerModel?.verticalScrollable?.setVerticalScrollEnable(false)

        val x = motionEvent.x
        // With a 1080 px wide screen, x = 600 is over 540 and speeds playback up, while x = 300
        // rewinds.
        if (x > DisplayUtils.getScreenWidth(container?.context) / 2) {
            detailPage?.updatePlaybackFlags(true, true)
            detailPage?.setPlaybackSpeed(SpeedConfig.getSpeedTimes().toFloat())
            ThreadUtils.runOnUiThread { speedView?.showSpeed(true) }
            VideoLogReporter.reportStayTime(logProvider, videoInfo, true)
            VideoLogReporter.reportQuickSeek(logProvider, videoInfo, true)
        } else {
            detailPage?.updatePlaybackFlags(true, false)
            detailPage?.setDanmakuEnabled(false)
            VideoLogReporter.reportStayTime(logProvider, videoInfo, false)
            VideoLogReporter.reportQuickSeek(logProvider, videoInfo, false)
            ThreadUtils.runOnUiThread { speedView?.showSpeed(false) }
            // 启动循环线程
            pressing = true
            // If the last loop had id 3, this press makes it 4, so the old loop fails loopId ==
            // pressId after its sleep and exits.
            val loopId = ++pressId
            IoThreadPools.getInstance().execute(Runnable {
                while (pressing && loopId == pressId) {
                    try {
                        Thread.sleep(900)
                        // Checked again after sleeping, because the press may have ended or been
                        // replaced during the 900 ms.
                        if (pressing && loopId == pressId) {
                            ThreadUtils.runOnUiThread(speedUpdater)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }
    }

    /**
     * Ends any speed mode. Pager, scrolling, speed 1 and the danmaku setting are restored only if
     * speeding was set, but the loop flag and the overlay are always reset.
     */
    override fun onDragStart() {
        detailPage?.updatePlaybackFlags(false, false)
        if (speeding) {
            containerModel?.pagerController?.setInteractionEnabled(true)
            containerModel?.verticalScrollable?.setVerticalScrollEnable(true)
            detailPage?.setPlaybackSpeed(1f)
            speeding = false
            detailPage?.setDanmakuEnabled(DanmakuConfig.isDanmakuToggleOn())
            // Resumes playback, since a rewind that reaches the start pauses the player.
            if (detailPage?.isPaused() == true) {
                detailPage?.startPlayback()
            }
            VideoLogReporter.flushStayTime()
        }
        speeding = false
        pressing = false
        ThreadUtils.runOnUiThread { speedView?.hide() }
    }

    override fun onDragEnd() {
        // FLAG_IGNORE_GLOBAL_SETTING makes the long-press vibration fire even when haptics are off
        // system-wide.
        ThreadUtils.runOnUiThread { container?.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING) }
    }

    override fun onScrollTo(position: Int) {
        if (!canDrag()) {
            return
        }
        ThreadUtils.runOnUiThread { speedView?.update(position) }
    }

    override fun canDrag(): Boolean {
        return speeding
    }

    // 以下更新时间操作逻辑
    private val speedUpdater = Runnable {
        // Steps back by the speed factor in seconds: position 5000 with factor 2 gives 3000, while
        // position 1500 gives -500 and takes the stop branch.
        val seekPosition = (detailPage?.getCurrentPosition() ?: 0).toLong() - SpeedConfig.getSpeedTimes() * 1000
        if (seekPosition < 0) {
            // Clearing pressing ends the loop, then the view shows 0, a toast appears and the
            // player pauses.
            pressing = false
            speedView?.update(0)
            detailPage?.updatePlaybackFlags(false, false)
            onDragEnd()
            ToastUtil.showCenteredResource(R.string.back_speed_to_start)
            detailPage?.pausePlayer()
        } else {
            detailPage?.seekTo(seekPosition.toInt())
        }
    }

    private var speedView: LongPressSpeedView? = null 

    /**
     * Runs at most once per presenter. It needs a non-null container and adds a full-size overlay
     * that starts hidden.
     */
    private fun initSpeedView() {
        if (speedView != null) {
            return
        }
        val context = container!!.context
        speedView = LongPressSpeedView(context, null)
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // 添加 SpeedView
        container?.addView(speedView, layoutParams)
        speedView?.visibility = View.GONE
    }

    fun setContainer(container: ViewGroup?) {
        this.container = container
        this.initSpeedView()
    }

    fun setLogProvider(logProvider: PageInfoProvider?) {
        this.logProvider = logProvider
    }

    /**
     * Uses the same teardown as the start of a drag.
     */
    fun cancelSpeed() {
        onDragStart()
    }
}
