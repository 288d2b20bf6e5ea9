/*
 * Shows the overlay for long-press speed playback: a tall side animation, a small arrow animation,
 * a label with the current speed multiple, and the current and total play time. initViews sizes
 * both side animations once, and the text container takes the same width. showSpeed clears any
 * earlier state, then plays the left or right animation and anchors the text block on that side.
 * update writes the time only while the view is visible. hide stops everything and removes the
 * view from layout. currentMs keeps the last position that was written, and getCurrentMs returns
 * it.
 */
package com.baidu.drama.app.detail.view

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.baidu.drama.Application
import com.baidu.drama.app.detail.config2.SpeedConfig
import com.baidu.drama.infrastructure.utils.DateUtils
import com.baidu.mv.drama.R
import com.pridatec.emoji.EmojiSpanBuilder
import common.utils.DisplayUtils

/**
 * 倍速播放下的显示控件
 */
class LongPressSpeedView : RelativeLayout {
    /**
     * Shown and played only for rewind; stopAnimations cancels and hides it.
     */
    private var leftSpeedLottie: LottieAnimationView? = null //左侧快退动画
    private var rightSpeedLottie: LottieAnimationView? = null //右侧快进动画
    /**
     * One view serves both directions; showSpeed loads a different asset into it each time.
     */
    private var arrowsLottie: LottieAnimationView? = null //小箭头动画

    private var speedContentContainer: LinearLayout? = null
    private var speedText: TextView? = null
    private var currentTimeView: TextView? = null
    private var totalTimeView: TextView? = null
    /**
     * Last position passed to updateCurrentTime; it stays unchanged while the view is hidden.
     */
    private var currentMs: Int = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * 初始化
     */
    private fun init() {
        val inflater = LayoutInflater.from(context)

        inflateLayout(inflater)

        initViews()
    }

    private fun inflateLayout(inflater: LayoutInflater) = inflater.inflate(R.layout.view_long_press_speed, this)

    private fun initViews() {
        leftSpeedLottie = findViewById<LottieAnimationView>(R.id.left_speed_lottie)
        rightSpeedLottie = findViewById<LottieAnimationView>(R.id.right_speed_lottie)
        arrowsLottie = findViewById<LottieAnimationView>(R.id.left_arrows_lottie)
        speedContentContainer = findViewById(R.id.speed_content_container)

        speedText = findViewById(R.id.speed_text)

        currentTimeView = findViewById(R.id.current_time_big_view)

        totalTimeView = findViewById(R.id.total_time_big_view)
        // Image assets referenced by the arrow animations are resolved from this assets folder.
        arrowsLottie?.setImageAssetsFolder("images/")

        // Default width of the text block; it shrinks only if the left animation has to be clamped
        // below.
        var speedContentWidth = DisplayUtils.getScreenWidth(context) / 3
        leftSpeedLottie?.let {
            val params = it.layoutParams
            if (params != null) {
                // Side animations are one third of the screen wide with a 1:6 width-to-height
                // ratio. If that is taller than the screen, the height is capped and the width
                // recomputed. For example, on a 1080x1920 screen the width is 360 and the height
                // 2160, which is capped to 1920, so the width becomes 320.
                params.width = DisplayUtils.getScreenWidth(context) / 3
                params.height = params.width * 6
                if (params.height > DisplayUtils.getScreenHeight(context)) {
                    params.height = DisplayUtils.getScreenHeight(context)
                    params.width = params.height / 6
                    // Keeps the text block as wide as the clamped animation.
                    speedContentWidth = params.width
                }
                it.layoutParams = params;
            }
        }

        rightSpeedLottie?.let {
            val params = it.layoutParams
            if (params != null) {
                // Same sizing as the left animation. The result is not fed into speedContentWidth,
                // which takes its value from the left side only.
                params.width = DisplayUtils.getScreenWidth(context) / 3
                params.height = params.width * 6
                if (params.height > DisplayUtils.getScreenHeight(context)) {
                    params.height = DisplayUtils.getScreenHeight(context)
                    params.width = params.height / 6
                }
                it.layoutParams = params;
            }
        }

        speedContentContainer?.let {
            val params = it.layoutParams
            if (params != null) {
                params.width = speedContentWidth
                it.layoutParams = params
            }
        }
    }

    fun showSpeed(isForward: Boolean) {
        visibility = VISIBLE
        // Cancels and hides both side animations, so only the direction chosen below stays
        // visible.
        stopAnimations()
        if (isForward) {
            // The arrow asset is set before playback so the fast-forward arrows play, not the ones
            // from an earlier rewind.
            arrowsLottie?.setAnimation("speed_kuaijin.json")
            rightSpeedLottie?.let {
                it.visibility = VISIBLE
                it.playAnimation()
            }

            arrowsLottie?.let {
                it.visibility = VISIBLE
                it.playAnimation()
            }
            val playSpeed = SpeedConfig.getSpeedTimesText()
            val speedLabel = resources.getString(R.string.speed_ff_ing)
            setSpeedText(playSpeed, speedLabel, speedText)
            speedContentContainer?.let {
                val params = it.layoutParams
                // Only RelativeLayout params carry alignment rules. This moves the text block to
                // the right edge, the same side as the right animation, and drops the left rule
                // that a previous rewind may have set.
                if (params != null && params is RelativeLayout.LayoutParams) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                    params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }
            }
        } else {
            arrowsLottie?.setAnimation("speed_kuaitui.json")
            leftSpeedLottie?.let {
                it.visibility = VISIBLE
                it.playAnimation()
            }

            arrowsLottie?.let {
                it.visibility = VISIBLE
                it.playAnimation()
            }
            val playSpeed = SpeedConfig.getSpeedTimesText()
            val speedLabel = resources.getString(R.string.speed_fr_ing)
            setSpeedText(playSpeed, speedLabel, speedText)
            speedContentContainer?.let {
                val params = it.layoutParams
                if (params != null && params is RelativeLayout.LayoutParams) {
                    // Mirror of the forward case: the block is aligned left and the right rule is
                    // removed.
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                    params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }
            }
        }
    }

    /**
     * 设置speedText的内容
     */
    private fun setSpeedText(speedTimes: String, speedLabel: String, playSpeedView: TextView?) {
        // The speed multiple is wrapped in a colored font tag and the label follows it.
        // Html.fromHtml turns this into styled text, and the emoji span builder then processes it
        // for the target TextView.
        val textStr = """<font color="#43FCBA">$speedTimes</font>$speedLabel"""
        val speedStr =EmojiSpanBuilder.getInstance().buildSpannable(Application.getInstance(), Html.fromHtml(textStr), playSpeedView)
        playSpeedView?.text = speedStr
    }


    fun setTotalDurationMS(durationMs: Int) {
        val totalTimeStr = DateUtils.formatDuration(durationMs.toLong())
        totalTimeView?.text = totalTimeStr
    }

    fun update(currentMs: Int) {
        // Position ticks that arrive while the overlay is hidden are dropped, so currentMs keeps
        // the last value shown.
        if (visibility == View.VISIBLE) {
            updateCurrentTime(currentMs)
        }
    }

    private fun updateCurrentTime(currentMs: Int?) {
        // The time is stored before it is formatted, so getCurrentMs matches the text on screen.
        if (currentMs != null) {
            this.currentMs = currentMs
            val currentTimeStr = DateUtils.formatDuration(currentMs.toLong())
            currentTimeView?.text = currentTimeStr
        }
    }

    fun getCurrentMs(): Int {
        return currentMs
    }

    fun hide() {
        stopAnimations()
        visibility = View.GONE
    }

    /**
     * The arrow animation is cancelled but not hidden; the next showSpeed makes it visible again
     * anyway.
     */
    private fun stopAnimations() {
        leftSpeedLottie?.cancelAnimation()
        rightSpeedLottie?.cancelAnimation()
        arrowsLottie?.cancelAnimation()
        leftSpeedLottie?.visibility = View.GONE
        rightSpeedLottie?.visibility = View.GONE
    }
}
