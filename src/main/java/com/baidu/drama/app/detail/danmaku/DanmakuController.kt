/*
 * Keeps a danmaku layer in step with video playback by wrapping a BarrageController that draws
 * barrages into the given container. Callers bind a vid, feed the play position, and drive pause,
 * resume, show, hide, seek, stop and release. The paused and showPending flags, together with
 * currentPosition, let a resume either start a deferred show or resume drawing. Models passed to
 * addDanmaku are wrapped in BarrageExtEntity, turned into Barrage objects and tracked in a local
 * list, so shown ones can be dropped on a seek. Clicks on clickable barrages go through
 * BarrageUtils and then to the registered BarrageClickListener.
 */
package com.baidu.drama.app.detail.danmaku

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import com.baidu.barrage.controller.BarrageController
import com.baidu.barrage.controller.BarrageInitParams
import com.baidu.barrage.controller.callback.StateCallback
import com.baidu.barrage.core.BarrageTouch
import com.baidu.barrage.model.Barrage
import com.baidu.barrage.model.BarrageClick
import com.baidu.barrage.util.BarrageLog
import com.baidu.barrage.util.BarrageUtils
import com.baidu.drama.Application
import com.baidu.drama.app.detail.danmaku.draw.SpannedBackgroundDrawer
import com.baidu.drama.app.detail.danmaku.model.BarrageExtEntity
import com.baidu.drama.app.detail.danmaku.model.Danmaku
import com.baidu.drama.app.detail.danmaku.render.createBarrage
import com.baidu.hao123.framework.utils.LogUtils

/**
 * Controls the danmaku layer shown over video playback.
 */
class DanmakuController(private val mContext: Context, mDanmakuViewContainer: ViewGroup) {
    private val danmakuViewContainer: ViewGroup
    private var barrageController: BarrageController? = null
    /**
     * Set when showDanmaku is called with show false while the layer is not shown. resumeDanmaku
     * uses it to show at currentPosition instead of resuming, then clears it.
     */
    private var showPending: Boolean = false
    /**
     * Rechecked by the delayed resume task, so a pause that arrives within the 100 ms delay
     * cancels that resume.
     */
    private var paused: Boolean = false

    /**
     * Last position given to setPosition, used by resumeDanmaku when a show is pending.
     */
    private var currentPosition: Int = 0

    /**
     * Empty until bindVideoVid runs. resumeDanmaku does nothing while it is empty, and seekTo
     * rebinds with this value after a release.
     */
    private var videoVid: String = ""

    // Barrages added to the view that are not yet removed.
    private val barrages = mutableListOf<Barrage>()

    private var barrageClickListener: BarrageClickListener? = null

    // Interface definition for a callback to be invoked when a barrage view clicked.
    interface BarrageClickListener {
        /**
         * num is the clicked barrage's getPosition value converted to Int.
         */
        fun onBarrageClick(model: Danmaku, num: Int)
    }

    init {
        danmakuViewContainer = mDanmakuViewContainer

        val barrageInitParams = BarrageInitParams()
        barrageInitParams.topMargin = 70.0
        barrageInitParams.leftMargin = 10.0
        barrageInitParams.overlapEnabled = true

        barrageController = BarrageController(mContext, danmakuViewContainer, barrageInitParams)

        // The click listener is installed before any barrage can be added.
        setupBarrageListeners()
        // 弹幕样式
        barrageController?.getBarrageContext()?.setDrawer(SpannedBackgroundDrawer(), null)
    }

    // add danmaku status callback
    fun addStateCallback(stateCallback: StateCallback) {
        barrageController?.setStateCallback(stateCallback)
    }

    // bind video vid
    fun bindVideoVid(vid: String) {
        videoVid = vid
        barrageController?.bindVideoVid(vid)
        LogUtils.d(TAG, "bindVideoVid....." + videoVid)
    }

    // set current play progress
    fun setPosition(position: Int) {
        currentPosition = position
        barrageController?.setCurrentPosition(position)
    }

    // Pause danmaku
    fun pauseDanmaku() {
        paused = true
        barrageController?.pauseBarrage()
        LogUtils.d(TAG, "暂停弹幕.....")
    }

    // Resume danmaku
    fun resumeDanmaku() {
        LogUtils.d(TAG, "resumeDanmaku...")
        // Until a vid is bound, resume is ignored and paused keeps its value.
        if (!hasVideoVid()) {
            return
        }
        paused = false
        if (showPending) {
            // A show deferred by showDanmaku(position, false) takes priority over a plain resume.
            showDanmaku(currentPosition.toLong(), true)
            showPending = false
            LogUtils.d(TAG, "恢复弹幕 : showDanmaku " + currentPosition + ".....")
            return
        }

        // The resume runs 100 ms later and only if paused is still false, so pause, resume, pause
        // in quick succession leaves the layer paused.
        danmakuViewContainer.postDelayed({
            if (!paused) {
                barrageController?.resumeBarrage()
                LogUtils.d(TAG, "恢复弹幕.....")
            }
        }, 100)
    }

    // Danmaku speed
    fun setSpeed(speed: Float) {
        barrageController?.setDensity(speed)
    }

    // Hide danmaku
    fun hideDanmaku() {
        barrageController?.hideBarrage()
        LogUtils.d(TAG, "隐藏弹幕.....")
    }

    // show danmaku
    fun showDanmaku(position: Long, show: Boolean) {
        LogUtils.d(TAG, "showDanmaku.....")

        if (!show) {
            // Comparing with false means a null controller or an already shown layer leaves
            // showPending unchanged.
            if (barrageController?.isBarrageShown == false) {
                showPending = true
            }
            return
        }

        barrageController?.showBarrage(position)
    }

    // Stop danmaku
    fun stopDanmaku() {
        LogUtils.d(TAG, "停止弹幕.....")
        barrageController?.stopBarrage()
        paused = false
    }

    // seek to position
    fun seekTo(position: Long) {
        LogUtils.d(TAG, "弹幕seek到 $position ...")

        // Positions below 1000 reset the layer by releasing and rebinding the same vid instead of
        // seeking. For example, seekTo(500) releases and rebinds, while seekTo(1500) drops shown
        // barrages and seeks.
        if (position < 1000) {
            release()
            bindVideoVid(videoVid)
        } else {
            // Shown barrages leave the local list before the seek, so only ones not yet shown stay
            // tracked.
            removeShownBarrages()
            barrageController?.seekBarrage(position)
        }
    }

    // release danmaku resources
    fun release() {
        LogUtils.d(TAG, "release DanmakuController ...")
        barrageController?.release()
        paused = false
    }

    private fun hasVideoVid() = !TextUtils.isEmpty(videoVid)

    // remove danmaku which has shown
    private fun removeShownBarrages() {
        if (barrages.size <= 0) {
            return
        }
        // Removing through the iterator allows deleting during the loop. Each shown barrage gets
        // its model marked invisible and its cache cleared before removal.
        val iterator = barrages.iterator()
        while (iterator.hasNext()) {
            val barrage = iterator.next()
            if (barrage.isShown) {
                val model = barrage.tag as? BarrageExtEntity
                model?.model?.visible = false
                barrage.cache = null
                iterator.remove()
            }
        }
    }

    /**
     * add danmaku
     * @param model the danmaku model
     */
    fun addDanmaku(model: Danmaku) {
        model.color = model.color
        model.visible = true
        // Every added model gets directionType 1, whatever value it had before.
        model.directionType = 1
        addBarrage(model)
    }

    // create a barrage for the model and add it to the view
    private fun addBarrage(model: Danmaku) {
        // With no barrage context nothing is added or tracked, although the model was already
        // marked visible.
        if (barrageController?.getBarrageContext() != null) {
            val data = BarrageExtEntity(Application.get(), model)

            val context = barrageController?.getBarrageContext()!!
            val barrage = createBarrage(data, context)
            // Tracked locally so removeShownBarrages can find it after it has been shown.
            barrages.add(barrage)
            barrageController?.addBarrage(barrage)
        }
    }

    private fun setupBarrageListeners() {
        barrageController?.setClickListener(object : BarrageTouch.ClickListener {
            override fun onBarrageClick(click: BarrageClick?): Boolean {
                BarrageLog.d(TAG, "onBarrageClick ...")
                val barrage = click?.getBarrage()
                // Any clickable barrage consumes the click by returning true, even when its tag is
                // not a BarrageExtEntity and no listener is called. A null or non-clickable
                // barrage returns false.
                if (barrage != null && barrage.isClickable()) {
                    if (barrage.tag is BarrageExtEntity) {
                        BarrageUtils.handleClick(barrage)
                        val entity = barrage.tag as? BarrageExtEntity
                        entity?.model?.let {
                            barrageClickListener?.onBarrageClick(it, barrage.getPosition().toInt())
                        }
                    }
                    return true
                }
                return false
            }

            override fun onViewClick(touch: BarrageTouch?): Boolean {
                BarrageLog.d(TAG, "onViewClick ...")
                // View clicks are never consumed.
                return false
            }
        })
    }

    fun setBarrageClickListener(barrageClickListener: BarrageClickListener) {
        this.barrageClickListener = barrageClickListener
    }

    companion object {
        private const val TAG = "DanmakuController"
    }
}
