/*
 * Wraps a BarrageView laid over a video container, keeps its drawing config, and drives it from
 * player events. Data goes from a DataLoader through createBarrageData into a BarrageData: the
 * first load hands it to the view's prepare, and later loads only append barrages to it. Start
 * requests wait until the view is prepared, either running at once or parking as the single
 * pendingCallback that the render callback's onPrepared fires. The started, paused and hidden
 * flags record the requested state so a deferred start can reapply pause and hide. bindVideoVid
 * must come first, because loading, starting and progress reports do nothing while vid is empty.
 */
package com.baidu.barrage.controller

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.baidu.barrage.core.BarrageRenderer
import com.baidu.barrage.core.BarrageTouch
import com.baidu.barrage.controller.api.DanmakuController
import com.baidu.barrage.controller.api.DanmakuManager
import com.baidu.barrage.controller.api.PreparedCallback
import com.baidu.barrage.controller.callback.StateCallback
import com.baidu.barrage.source.BarragePresenter
import com.baidu.barrage.data.BarrageData
import com.baidu.barrage.loader.DataLoader
import com.baidu.barrage.loader.IllegalDataException
import com.baidu.barrage.model.Barrage
import com.baidu.barrage.model.BarrageClick
import com.baidu.barrage.model.BarrageEvent
import com.baidu.barrage.model.android.BarrageContext
import com.baidu.barrage.model.android.ClickedBarrage
import com.baidu.barrage.model.android.DefaultBarrageConfig
import com.baidu.barrage.util.BarrageLog
import com.baidu.barrage.util.BarrageUtils
import com.baidu.barrage.widget.AbsPraiseLayout
import com.baidu.barrage.widget.BarrageView
import com.baidu.barrage.widget.PraiseHolder

/**
 * 弹幕控制器类
 *
 */
class BarrageController
(private val mContext: Context, mBarrageViewContainer: ViewGroup,
 mBarrageInitParams: BarrageInitParams)
    : DanmakuManager {

    //弹幕父容器
    private val barrageContainer: ViewGroup

    //弹幕初始化参数
    private val initParams: BarrageInitParams

    //弹幕数据
    private var barrageData: BarrageData? = null
    // Drawing config built in initBarrageContext; every loaded BarrageData is given it, and
    // loadData bails out while it is null.
    private var barrageContext: BarrageContext? = null
    // Only one deferred action is held: a second runWhenReady before preparation replaces the
    // first, and onPrepared clears it after running it.
    private var pendingCallback: PreparedCallback? = null
    // Stays false until the first barrage is shown, so only the first onBarrageShown reports
    // false; release resets it.
    private var barrageReady: Boolean = false

    //视频当前位置
    private var currentPosition: Int = 0
    //是否已开始
    private var started = false
    //是否隐藏
    private var hidden = false
    //是否暂停
    private var paused = false

    // Supplies the layout used by showPraiseLayer; while it is null, praisable clicks are still
    // reported as handled.
    private var praiseLayoutHolder: PraiseHolder? = null
    private var stateCallback: StateCallback? = null
    // External listener that the view's own click listener forwards to; setupBarrageView sets it
    // to null during construction.
    private var clickListener: BarrageTouch.ClickListener? = null

    // Empty means no video is bound; hasVid checks it before loading, starting or reporting
    // progress.
    private var vid = ""

    // Text scale relative to the default, handed to the context as its text size scale.
    private var fontScale = 1.0f

    private var barrageView: BarrageView? = null

    //主线程
    private var mainHandler: Handler? = null

    // Told the vid, the playback progress in whole units of position / 1000, and start and release
    // requests.
    private var loaderController: DanmakuController? = null

    init {
        barrageView = BarrageView(mContext)

        var barrageViewLp: ViewGroup.MarginLayoutParams? = null
        // The layout params must match the container class for addView; every branch fills the
        // parent, and any other container gets plain margin params so topMargin can still be set.
        if (mBarrageViewContainer is LinearLayout) {
            val lp = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)
            lp.gravity = Gravity.START
            barrageViewLp = lp
        } else if (mBarrageViewContainer is RelativeLayout) {
            val lp = RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)
            barrageViewLp = lp
        } else if (mBarrageViewContainer is FrameLayout) {
            val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)
            lp.gravity = Gravity.START
            barrageViewLp = lp
        } else {
            barrageViewLp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // topMargin is given in dp and converted to pixels here.
        barrageViewLp.topMargin = BarrageUtils.dp2px(mContext, mBarrageInitParams.topMargin)

        this.barrageContainer = mBarrageViewContainer
        this.barrageContainer.addView(barrageView, barrageViewLp)
        this.initParams = mBarrageInitParams

        // The handler lets runOnMainThread post work onto the main looper from other threads.
        if (mainHandler == null) {
            mainHandler = Handler(Looper.getMainLooper())
        }

        this.loaderController = BarragePresenter(this)

        // 3.8f 为默认字体缩放值
        fontScale = mBarrageInitParams.fontScale / 3.8f
        // fontScale must already be computed, because initBarrageContext reads it.
        initBarrageContext()
        setupBarrageView()
    }

    /**
     * init ui param
     */
    private fun initBarrageContext() {
        barrageContext = BarrageContext.create()
        // The line limit from initParams (default 3) applies under key 1, and overlap prevention
        // under keys 1 and 5.
        val maxLinesPair = mapOf(1 to initParams.maxLines)
        val overlappingEnablePair = mapOf(1 to true, 5 to true)
        barrageContext?.let {
            // Merging is off, scrolling is on, and the left margin from the params is converted
            // from dp to pixels to serve as the barrage margin.
            it.setDuplicateMergingEnabled(false)
                    .setScrollEnabled(true)
                    .setBarrageMargin(BarrageUtils.dp2px(mContext, initParams.leftMargin))
                    .setScaleTextSize(fontScale)
                    .setAlpha(initParams.alpha)
                    .setMaximumLines(maxLinesPair)
                    .preventOverlapping(overlappingEnablePair)
                    .setDrawer(DefaultBarrageConfig(), null)
        }
    }

    private fun setupBarrageView() {
        // Construction therefore starts with no external listener until setClickListener is called
        // again.
        setClickListener(null)

        barrageView?.let {
            it.setBackgroundColor(Color.TRANSPARENT)
            it.enableDrawingCache(true)
            it.setOverlapEnabled(initParams.overlapEnabled)
            it.setCallback(object : BarrageRenderer.Callback {
                override fun onPrepared() {
                    // The deferred action is cleared after it runs, so each runWhenReady request
                    // fires at most once.
                    pendingCallback?.onPrepared()
                    pendingCallback = null
                }

                override fun onEventUpdated(event: BarrageEvent?) {}

                override fun onBarrageShown(barrage: Barrage?) {
                    // The callback receives the value before it is set, so it can tell the first
                    // shown barrage from later ones.
                    stateCallback?.onBarrageShown(barrageReady, barrage)
                    barrageReady = true
                }

                override fun onDrawingFinished() {}
            })
            it.setOnBarrageClickListener(object : BarrageTouch.ClickListener {
                // The barrage is wrapped in a ClickedBarrage for the external listener; the result
                // is whether the praise layer took the click, and a click without a barrage
                // returns false.
                override fun onBarrageClick(click: BarrageClick?): Boolean {
                    BarrageLog.d(TAG, "onBarrageClick ...  vid = $vid")
                    val tempBarrage = ClickedBarrage()
                    val barrage = click?.getBarrage()
                    if (barrage != null) {
                        tempBarrage.setBarrage(barrage)
                        clickListener?.onBarrageClick(tempBarrage)
                        return showPraiseLayer(barrage)
                    }
                    return false
                }

                // View clicks are forwarded but always return false.
                override fun onViewClick(event: BarrageTouch?): Boolean {
                    BarrageLog.d(TAG, "onViewClick ...  vid = $vid")
                    clickListener?.onViewClick(event)
                    return false
                }
            },20f , 0f)
        }
    }

    fun setDensity(speed: Float) {
        // The value is set on BarrageEvent itself rather than on this controller, so every
        // controller shares it.
        BarrageEvent.density = speed
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setClickListener(listener: BarrageTouch.ClickListener?) {
        clickListener = listener
    }

    private fun showPraiseLayer(barrage: Barrage): Boolean {
        // Returns true for any praisable barrage, even when no praise layout is available.
        if (!barrage.isPraisable()) {
            return false
        }
        praiseLayout?.showPraise(barrage)
        return true
    }

    private val praiseLayout: AbsPraiseLayout?
        get() {
            return praiseLayoutHolder?.getPraiseLayout()
        }

    override fun loadData(manager: DataLoader?, any: Any, isAutoPlay: Boolean) {
        BarrageLog.d(TAG, "loadData start ... $vid")
        // Missing context or view, a null loader or an unbound vid all return silently.
        if (null == barrageContext || null == barrageView) {
            return
        }
        if (null == manager) {
            return
        }
        if (!hasVid()) {
            return
        }
        // Append path: taken only when the current data is loaded and parsed and the view is
        // prepared. The new data borrows the old displayer and the context, its barrages are added
        // to the running view, and barrageData keeps the old object.
        if (null != barrageData && barrageData!!.isLoaded() && barrageData!!.isParsed() && null != barrageView && barrageView!!.isPrepared()) {
            val data = createBarrageData(mContext.applicationContext, manager, any)
            if (null != data) {
                data.setDisplayer(barrageData?.getDisplayer())
                data.setConfig(barrageContext)
                //添加数据到BarrageView
                barrageView?.addBarrages(data.getBarrages())
                BarrageLog.d(TAG, "loadData hasData end ... $vid")
            }
            return
        }

        // Otherwise the new data replaces barrageData and prepares the view; with isAutoPlay it
        // starts at currentPosition, deferred until onPrepared if the view is not ready yet.
        val data = createBarrageData(mContext.applicationContext, manager, any)
        if (null != data) {
            barrageData = data
            //添加数据到BarrageView
            barrageView?.prepare(barrageData, barrageContext)

            if (isAutoPlay) {
                startBarrage(currentPosition.toLong())
            }
            BarrageLog.d(TAG, "loadData end ... $vid")
        }
    }

    /**
     * 根据加载器创建弹幕数据
     * @return 弹幕数据，失败时返回null
     */
    private fun createBarrageData(context: Context, manager: DataLoader?, any: Any): BarrageData? {
        if (manager == null) {
            return null
        }
        // A null from createData falls through to a null result.
        val data = manager.createData(context)

        if (data != null) {
            try {
                // The loader loads first, so getSource reflects this input.
                manager.load(any)
                // An IllegalDataException from either load is printed and swallowed, giving null;
                // other exceptions propagate to the caller.
                data.load(manager.getSource())
                return data
            } catch (e: IllegalDataException) {
                e.printStackTrace()
            }
        }
        return null
    }

    /***
     * start barrage run and show it
     */
    private fun scheduleStart(time: Long) {
        if (!hasVid()) {
            return
        }
        // Runs now when the view is prepared, or otherwise waits as pendingCallback until
        // onPrepared.
        runWhenReady(object : Runnable {
            override fun run() {
                if (null != this@BarrageController.barrageView) {
                    // The view is started, shown and sought to the same time; a pause requested in
                    // the meantime is reapplied afterwards.
                    started = true
                    this@BarrageController.barrageView!!.start(time)
                    this@BarrageController.barrageView!!.showAndResumeDrawTask(time)
                    this@BarrageController.barrageView!!.seekTo(time)
                    if (paused) {
                        this@BarrageController.barrageView!!.pause()
                        BarrageLog.d(TAG, "pause() mIsBarragePause == " + paused
                                + "  vid = " + vid)
                    }
                }

                // A hide requested before the deferred start runs is reapplied here, even if the
                // view is gone.
                if (hidden) {
                    this@BarrageController.hideBarrage()
                }
            }
        })
    }

    private fun runWhenReady(runnable: Runnable?) {
        if (runnable == null) {
            return
        }
        if (null != barrageView && barrageView!!.isPrepared()) {
            runOnMainThread(runnable)
        } else {
            // This replaces any earlier pending action, so only the latest start request survives
            // until preparation.
            pendingCallback = PreparedRunnable(runnable)
        }
    }

    private fun runOnMainThread(run: Runnable?) {
        if (run == null) {
            return
        }
        val mainLooper = Looper.getMainLooper()
        // Runs inline when already on the main thread; otherwise the runnable is posted and runs
        // later.
        if (mainLooper.thread === Thread.currentThread()) {
            run.run()
        } else {
            mainHandler?.post(run)
        }
    }

    /***
     * 设置弹幕的当前位置
     *
     * @param position
     */
    fun setCurrentPosition(position: Int) {
        // The position is stored first so that an autoplay load starts from it even when the
        // report below is skipped.
        this.currentPosition = position
        // && binds tighter than ||: this returns when an existing view is not shown, or when no
        // vid is bound.
        if (null != barrageView && !barrageView!!.isShown() || !hasVid()) {
            return
        }
        // Integer division, so 2500 is reported as 2.
        loaderController?.onProgress(position / 1000)
    }

    /***
     * start barrage at the given time.
     *
     * @param time
     */
    fun startBarrage(time: Long) {
        scheduleStart(time)
        BarrageLog.d(TAG, "startBarrage ... $time  vid = $vid")
    }

    val isBarrageShown: Boolean
        get() = barrageView != null && barrageView!!.isShown()

    /***
     * pause barrage run
     */
    fun pauseBarrage() {
        // The flag is set even if the view is already paused, so a deferred start pauses again.
        paused = true
        if (null != barrageView && !barrageView!!.isPaused()) {
            barrageView!!.pause()

            BarrageLog.d(TAG, "pauseBarrage ...   vid = $vid")
        }
    }

    /***
     * resume barrage
     */
    fun resumeBarrage() {
        paused = false
        // The flag is cleared before this check, so even when the view is not shown and resume is
        // skipped, a later deferred start will not re-pause.
        if (null != barrageView && !barrageView!!.isShown()) {
            return
        }
        barrageView?.resume()

        BarrageLog.d(TAG, "resumeBarrage ...   vid = $vid")
    }

    /***
     * 隐藏弹幕
     */
    fun hideBarrage() {
        // The flag stays set until showBarrage or release, and scheduleStart reapplies it.
        hidden = true
        barrageView?.hide()

        BarrageLog.d(TAG, "hideBarrage ...   vid = $vid")
    }

    /***
     * 显示弹幕
     *
     * @param position 位置
     */
    fun showBarrage(position: Long) {
        hidden = false
        // A missing or prepared view is shown at position; an unprepared view instead asks
        // loaderController to start.
        if (null == barrageView || barrageView!!.isPrepared()) {
            barrageView?.showAndResumeDrawTask(position)

            BarrageLog.d(TAG, "showAndResumeDrawTask ... $position  vid = $vid")
        } else {
            loaderController?.start()
            BarrageLog.d(TAG, "showBarrage bindNullBarrageData...   vid = $vid")
        }
    }

    /***
     * stop barrage task
     */
    fun stopBarrage() {
        // Does nothing before the first start; started, hidden and vid are left as they are.
        if (!started) {
            return
        }
        barrageView?.stop()
        loaderController?.release()
        paused = false
        currentPosition = 0
        barrageData = null
        BarrageLog.d(TAG, "stopBarrage ...   vid = $vid")
    }

    /***
     * seek barrage to the given time.
     */
    fun seekBarrage(time: Long) {
        barrageView?.seekTo(time)
        BarrageLog.d(TAG, "seekBarrage ... $time  vid = $vid")
    }

    /*** release barrage resources and reset state.
     */
    fun release() {
        // Clears vid here and in the presenter, so loads, starts and progress reports are ignored
        // until bindVideoVid is called again.
        loaderController?.release()
        loaderController?.setVid("")
        barrageData = null
        barrageReady = false
        currentPosition = 0
        hidden = false
        paused = false
        vid = ""
        // The view itself is released only if a start actually ran.
        if (started) {
            barrageView?.release()
            started = false
        }
        BarrageLog.d(TAG, "release ...   vid = $vid")
    }


    /***
     * 是否拥有视频id
     */
    private fun hasVid(): Boolean {
        return !TextUtils.isEmpty(vid)
    }

    /***
     * 获取弹幕配置
     *
     */
    fun getBarrageContext() = barrageContext!!

    /***
     * 增加弹幕
     *
     * @param brg
     */
    fun addBarrage(brg: Barrage) {
        // Priority 1 and the view's current time are set before adding, so the barrage is placed
        // at the current playback point.
        if (barrageContext != null) {
            brg.priority = 1
            brg.setTime(barrageView!!.getCurrentTime())
            barrageView?.addBarrage(brg)
            BarrageLog.d(TAG, "addBarrage ... " + brg.text + "  vid = " + vid)
        }
    }

    fun setStateCallback(callback: StateCallback) {
        this.stateCallback = callback
    }


    fun bindVideoVid(vid: String) {
        this.vid = vid
        // The presenter is given the same vid so its requests match this controller.
        loaderController?.setVid(this.vid)
        BarrageLog.d(TAG, "bindVideoVid ... $vid")
    }

    companion object {
        private const val TAG = "BarrageController"
    }

    // Adapts a Runnable to PreparedCallback so runWhenReady can park it as pendingCallback.
    class PreparedRunnable(private val runnable: Runnable) : PreparedCallback {

        override fun onPrepared() {
            runnable.run()
        }
    }
}
