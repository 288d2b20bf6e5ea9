/*
 * Shows text in a PopupWindow beside an anchor view, with a TooltipDrawable as its background.
 * show registers an attach listener and, when following, a pre-draw listener on the anchor. It
 * then computes the position, shows an optional overlay centred on the anchor, fades in and
 * schedules the timed close. dismiss fades out, then closes the popup, whose dismiss callback
 * unregisters the listeners, closes the overlay and resets state. computePosition serves both show
 * and update and also sets where the drawable's arrow points.
 */
package com.baidu.drama.infrastructure.widget.tips

import android.content.Context
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.baidu.mv.drama.R
import tooltip.TooltipAnimationView

/**
 * A text tip in a popup next to an anchor view, drawn by TooltipDrawable with an arrow toward the
 * anchor. Flags: bit 2 closes it on a touch inside, bit 4 on a touch outside, bit 8 lets it take
 * the focus, so an outside touch goes no further. It closes by itself after the duration, and when
 * the anchor leaves the window.
 */
class TooltipView private constructor(private val context: Context, private val builder: Builder) {

    enum class Gravity { LEFT, RIGHT, TOP, BOTTOM, CENTER }

    private val handler = Handler(Looper.getMainLooper())
    private val drawable = TooltipDrawable(context, builder)
    /**
     * Room for the arrow: 8 dp in pixels, for example 24 px at density 3. It is used as
     * contentView's padding on every side.
     */
    private val padding = (context.resources.displayMetrics.density * ARROW_PADDING_DP).toInt()
    private val contentView: FrameLayout = FrameLayout(context)
    private val popup: PopupWindow
    /**
     * Created only when the style gives a non-zero overlay resource.
     */
    private var overlay: TooltipAnimationView? = null
    private var overlayPopup: PopupWindow? = null
    private var gravity = Gravity.TOP
    private var fitToScreen = true
    private var anchorView: View? = null
    private var anchorObserver: ViewTreeObserver? = null
    private var dismissListener: ((TooltipView) -> Unit)? = null
    private var showListener: ((TooltipView) -> Unit)? = null
    /**
     * True from the start of the fade-out until onDismissed. During that time isShowing is false
     * and repeat dismiss calls return early.
     */
    private var dismissing = false

    /**
     * When following the anchor, this moves the popup before each frame; returning true lets the
     * drawing go on.
     */
    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        if (isShowing) {
            update()
        }
        true
    }
    /**
     * When the anchor leaves its window, the listener removes itself and the tip closes.
     */
    private val attachListener = ViewAttachListener().apply {
        setDetachListener { view, listener ->
            view?.removeOnAttachStateChangeListener(listener)
            dismiss()
        }
    }
    /**
     * A single Runnable instance, so removeCallbacks can cancel the timed close.
     */
    private val dismissTask = Runnable { dismiss() }

    init {
        // Inflated against contentView but not attached, so it gets FrameLayout params; addView
        // below attaches it.
        val content = LayoutInflater.from(context).inflate(builder.layoutId, contentView, false)
        val textView = content.findViewById<TextView>(builder.textId)
        textView?.text = builder.text
        if (builder.maxWidth > 0) {
            // maxWidth covers the whole popup, so the padding on both sides comes off the text:
            // 300 px with 24 px padding leaves 252 px.
            textView?.maxWidth = builder.maxWidth - 2 * padding
        }
        contentView.addView(content)
        contentView.setPadding(padding, padding, padding, padding)
        contentView.background = drawable
        contentView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN && builder.flags.closesOnTouchInside()) {
                dismiss()
            }
            // Returning false lets the touch still reach the content.
            false
        }
        popup = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // Without clipping, the popup can sit partly off screen when fitToScreen is false.
        popup.isClippingEnabled = false
        popup.isOutsideTouchable = builder.flags.closesOnTouchOutside()
        // Focusable only when the consume flag is set and the tip is cancelable.
        popup.isFocusable = builder.flags.consumesTouch() && builder.cancelable
        popup.setTouchInterceptor { _, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE && builder.flags.closesOnTouchOutside()) {
                dismiss()
                // Returning true consumes the outside touch after closing; false lets it through.
                builder.flags.consumesTouch()
            } else {
                false
            }
        }
        // Runs on every close of the popup, whether it comes through dismiss or not, so the
        // cleanup lives there.
        popup.setOnDismissListener { onDismissed() }
        val ta = context.theme.obtainStyledAttributes(null, R.styleable.TooltipLayout,
                builder.defStyleAttr(), builder.defStyleRes())
        val overlayStyle = ta.getResourceId(0, 0)
        ta.recycle()
        // A zero resource id means no overlay is drawn.
        if (overlayStyle != 0) {
            overlay = TooltipAnimationView(context, overlayStyle)
        }
    }

    /**
     * False during the fade-out, even though the popup is still on screen.
     */
    val isShowing: Boolean
        get() = popup.isShowing && !dismissing

    fun setOnDismissListener(listener: (TooltipView) -> Unit): TooltipView {
        dismissListener = listener
        return this
    }

    fun setOnShowListener(listener: (TooltipView) -> Unit): TooltipView {
        showListener = listener
        return this
    }

    /**
     * Shows the tip on the gravity side of the anchor set in the builder, or of parent when none
     * was set; fitToScreen keeps it inside the screen.
     */
    fun show(parent: View, gravity: Gravity, fitToScreen: Boolean) {
        // A second show while visible, or a parent without a window token, does nothing;
        // showAtLocation needs that token.
        if (popup.isShowing || parent.windowToken == null) {
            return
        }
        this.gravity = gravity
        this.fitToScreen = fitToScreen
        val anchor = builder.anchorView ?: parent
        anchorView = anchor
        anchor.addOnAttachStateChangeListener(attachListener)
        if (builder.followAnchor) {
            anchorObserver = anchor.viewTreeObserver.apply { addOnPreDrawListener(preDrawListener) }
        }
        val position = computePosition(anchor)
        // NO_GRAVITY makes x and y absolute screen coordinates, as computePosition returns them.
        popup.showAtLocation(parent, android.view.Gravity.NO_GRAVITY, position[0], position[1])
        overlay?.let { view ->
            val size = anchor.width.coerceAtMost(anchor.height).coerceAtLeast(1)
            overlayPopup = PopupWindow(view, size, size).apply {
                isTouchable = false
                val location = IntArray(2)
                anchor.getLocationOnScreen(location)
                // This centres the square on the anchor: x is left + (120 − 80) / 2, which is left
                // + 20.
                showAtLocation(parent, android.view.Gravity.NO_GRAVITY,
                        location[0] + (anchor.width - size) / 2, location[1] + (anchor.height - size) / 2)
            }
        }
        contentView.startAnimation(AlphaAnimation(0f, 1f).apply { duration = FADE_DURATION })
        // A duration of 0 or less schedules nothing, so the tip stays until dismissed.
        if (builder.duration > 0) {
            handler.postDelayed(dismissTask, builder.duration)
        }
        showListener?.invoke(this)
    }

    /**
     * Fades the tip out, then closes it; the dismiss listener runs once it is closed.
     */
    fun dismiss() {
        // Already closed, or already fading out: nothing to do.
        if (!popup.isShowing || dismissing) {
            return
        }
        dismissing = true
        handler.removeCallbacks(dismissTask)
        val fadeOut = AlphaAnimation(1f, 0f).apply {
            duration = FADE_DURATION
            // Keeps the content transparent after the fade until the popup actually closes.
            fillAfter = true
            setAnimationListener(AnimationCallbacks().apply {
                // The close is posted to the main handler instead of running inside the animation
                // callback; onDismissed follows through the popup's listener.
                setEndListener { handler.post { popup.dismiss() } }
            })
        }
        contentView.startAnimation(fadeOut)
    }

    private fun onDismissed() {
        // Also cancels the timed close when the popup was closed without dismiss.
        handler.removeCallbacks(dismissTask)
        anchorView?.let {
            it.removeOnAttachStateChangeListener(attachListener)
            // Skipped when the observer is no longer alive, since removing a listener from a dead
            // ViewTreeObserver throws.
            anchorObserver?.takeIf { observer -> observer.isAlive }?.removeOnPreDrawListener(preDrawListener)
        }
        anchorView = null
        anchorObserver = null
        overlayPopup?.dismiss()
        overlayPopup = null
        // Reset so this instance can be shown again.
        dismissing = false
        dismissListener?.invoke(this)
    }

    private fun update() {
        val anchor = anchorView ?: return
        val position = computePosition(anchor)
        // A width and height of -1 keep the popup's current size; only the position changes.
        popup.update(position[0], position[1], -1, -1)
    }

    /**
     * Screen position of the popup for the anchor and gravity. Also points the arrow at the
     * anchor's centre, in the popup's own coordinates.
     */
    private fun computePosition(anchor: View): IntArray {
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        // The anchor's centre moved by the offsets; the arrow aims at this point.
        val anchorX = location[0] + anchor.width / 2 + builder.xOffset
        val anchorY = location[1] + anchor.height / 2 + builder.yOffset
        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels
        val widthSpec = if (builder.maxWidth > 0) {
            View.MeasureSpec.makeMeasureSpec(builder.maxWidth, View.MeasureSpec.AT_MOST)
        } else {
            View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST)
        }
        // Measured at most the max width or the screen width, so width and height are the popup's
        // size at this point.
        contentView.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST))
        val width = contentView.measuredWidth
        val height = contentView.measuredHeight
        var x: Int
        var y: Int
        when (gravity) {
            Gravity.TOP -> {
                x = anchorX - width / 2
                // Above the anchor. With the anchor top at 500, a height of 60 and an offset of 0,
                // y is 440, so the popup's bottom meets the anchor's top.
                y = location[1] + builder.yOffset - height
            }
            Gravity.BOTTOM -> {
                x = anchorX - width / 2
                // Below the anchor: y starts at the anchor's bottom edge plus yOffset.
                y = location[1] + anchor.height + builder.yOffset
            }
            Gravity.LEFT -> {
                // Left of the anchor: the popup's right edge meets the anchor's left edge, shifted
                // by xOffset.
                x = location[0] + builder.xOffset - width
                y = anchorY - height / 2
            }
            Gravity.RIGHT -> {
                x = location[0] + anchor.width + builder.xOffset
                y = anchorY - height / 2
            }
            Gravity.CENTER -> {
                x = anchorX - width / 2
                y = anchorY - height / 2
            }
        }
        if (fitToScreen) {
            // Clamped into the screen. With a screen width of 1080 and a width of 300, x = −20
            // becomes 0 and x = 900 becomes 780; a popup wider than the screen sits at 0.
            x = x.coerceIn(0, (screenWidth - width).coerceAtLeast(0))
            y = y.coerceIn(0, (screenHeight - height).coerceAtLeast(0))
        }
        // The arrow point in the popup's own coordinates, so it still aims at the anchor after
        // clamping; CENTER has no arrow.
        val arrowAnchor = if (gravity == Gravity.CENTER) null
        else PointF((anchorX - x).toFloat(), (anchorY - y).toFloat())
        drawable.configure(gravity, padding, arrowAnchor)
        return intArrayOf(x, y)
    }

    class Builder(private val context: Context) {
        internal var layoutId = 0
        internal var textId = 0
        internal var anchorView: View? = null
        internal var xOffset = 0
        internal var yOffset = 0
        internal var followAnchor = false
        internal var text: CharSequence? = null
        internal var maxWidth = 0
        /**
         * Closing and focus behaviour comes from these flags unless setFlags replaces them.
         */
        internal var flags = TooltipFlags.getDefault()
        /**
         * 0 means no timed close.
         */
        internal var duration = 0L
        /**
         * When false, the popup is never focusable, whatever the flags say.
         */
        internal var cancelable = true

        fun setLayout(layoutId: Int, textId: Int): Builder {
            this.layoutId = layoutId
            this.textId = textId
            return this
        }

        /**
         * The tip points at the anchor's centre moved by the offsets; with follow it moves along
         * when the anchor moves.
         */
        fun setAnchor(view: View, xOffset: Int, yOffset: Int, follow: Boolean): Builder {
            anchorView = view
            this.xOffset = xOffset
            this.yOffset = yOffset
            followAnchor = follow
            return this
        }

        fun setText(text: CharSequence?): Builder {
            this.text = text
            return this
        }

        fun setMaxWidth(maxWidth: Int): Builder {
            this.maxWidth = maxWidth
            return this
        }

        fun setFlags(flags: TooltipFlags): Builder {
            this.flags = flags
            return this
        }

        /**
         * Milliseconds until the tip closes by itself; 0 keeps it until dismissed.
         */
        fun setDuration(duration: Long): Builder {
            this.duration = duration
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        /**
         * Both style values are 0, so obtainStyledAttributes in init resolves the overlay style
         * from the theme alone.
         */
        fun defStyleAttr(): Int = 0

        fun defStyleRes(): Int = 0

        /**
         * Each call makes a new TooltipView that reads this builder's current settings.
         */
        fun build(): TooltipView = TooltipView(context, this)
    }

    companion object {
        private const val ARROW_PADDING_DP = 8
        /**
         * Used for both the fade-in in show and the fade-out in dismiss.
         */
        private const val FADE_DURATION = 200L
    }
}
