/*
 * Draws a tooltip bubble: a rounded rectangle inset from the bounds by padding, optionally with a
 * triangular arrow whose tip reaches the outer bounds edge facing the anchor. Colours, corner
 * radius, stroke and arrow ratio are read once from theme attributes at construction. configure
 * sets gravity, padding and anchor; it and onBoundsChange rebuild a cached Path through buildPath,
 * which chooses between a plain rounded rectangle and the arrow outline. draw then fills and
 * strokes that same path.
 */
package com.baidu.drama.infrastructure.widget.tips

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.util.ObjectsCompat
import com.baidu.mv.drama.R
import kotlin.math.floor

internal class TooltipDrawable(context: Context, builder: TooltipView.Builder) : Drawable() {

    /**
     * Kept as a private copy, so later changes to the caller's PointF do not move the arrow.
     */
    private var anchorPoint: PointF? = null
    private var gravity: TooltipView.Gravity? = null
    /**
     * Gap between the bounds and the bubble body; the arrow is drawn inside this gap, so its
     * height equals the padding.
     */
    private var padding: Int = 0
    private val arrowPoint = PointF()
    private val tmpRect = Rect()
    private val radius: Float
    /**
     * Half the width of the arrow base, derived from padding and arrowRatio in configure and
     * possibly shrunk in drawArrowPath.
     */
    private var arrowSize: Int = 0
    private val arrowRatio: Float

    private val rectF = RectF()
    /**
     * Null when the themed colour is transparent, in which case draw skips that pass.
     */
    private val fillPaint: Paint?
    private val strokePaint: Paint?

    private val path = Path()

    init {
        // Defaults are a 4px radius, a 2px stroke and an arrow ratio of 1.4.
        val typedArray = context.theme.obtainStyledAttributes(null, R.styleable.TooltipLayout,
                builder.defStyleAttr(), builder.defStyleRes())

        radius = typedArray.getDimensionPixelSize(R.styleable.TooltipLayout_ttlayout_cornerRadius, 4).toFloat()
        val strokeWidth = typedArray.getDimensionPixelSize(R.styleable.TooltipLayout_ttlayout_strokeWeight, 2)
        val bgColor = typedArray.getColor(R.styleable.TooltipLayout_ttlayout_backgroundColor, Color.TRANSPARENT)
        val strokeColor = typedArray.getColor(R.styleable.TooltipLayout_ttlayout_strokeColor, Color.TRANSPARENT)
        arrowRatio = typedArray.getFloat(R.styleable.TooltipLayout_ttlayout_arrowRatio, 1.4f)
        // All attribute reads must happen before this call, since the typed array cannot be used
        // after recycling.
        typedArray.recycle()

        if (bgColor != Color.TRANSPARENT) {
            fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = bgColor
                style = Paint.Style.FILL
            }
        } else {
            fillPaint = null
        }


        if (strokeColor != Color.TRANSPARENT) {
            strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = strokeColor
                style = Paint.Style.STROKE
                this.strokeWidth = strokeWidth.toFloat()
            }
        } else {
            strokePaint = null
        }
    }

    /**
     * Fills first, then strokes, so the outline sits on top of the fill; the path is whatever
     * buildPath last produced.
     */
    override fun draw(canvas: Canvas) {

        fillPaint?.run { canvas.drawPath(path, this) }
        strokePaint?.run { canvas.drawPath(path, this) }
    }

    fun configure(gravity: TooltipView.Gravity, padding: Int, anchor: PointF?) {
        // ObjectsCompat.equals lets a null anchor compare equal to a null anchor; the path is
        // rebuilt only when one of the three inputs changes.
        if (gravity != this.gravity || padding != this.padding || !ObjectsCompat.equals(anchorPoint, anchor)) {
            this.gravity = gravity
            this.padding = padding
            // For example, padding 14 with the default ratio 1.4 gives an arrowSize of 10; toInt
            // truncates any fraction.
            this.arrowSize = (padding / arrowRatio).toInt()

            anchorPoint = if (anchor != null) PointF(anchor.x, anchor.y) else null
            // With empty bounds no path is built yet; onBoundsChange builds it once the bounds are
            // set.
            bounds.let {
                if (!it.isEmpty) {
                    buildPath(it)
                    invalidateSelf()
                }
            }
        }
    }

    /**
     * The inset edges bound the bubble body, and the radius values mark where each straight side
     * meets a corner curve. Example: bounds 0..200 by 0..100, padding 14 and radius 4 give left
     * 14, right 186, top 14 and bottom 86, with curves starting at 18 and 82 vertically.
     */
    private fun buildPath(rect: Rect) {
        val left = rect.left + padding
        val top = rect.top + padding
        val right = rect.right - padding
        val bottom = rect.bottom - padding
        val radiusHorizontalBottom = bottom - radius
        val radiusHorizontalTop = top + radius
        val radiusVerticalRight = right - radius
        val radiusVerticalLeft = left + radius

        // The arrow needs both an anchor and a gravity; otherwise only the rounded body is drawn.
        if (anchorPoint != null && gravity != null) {
            drawArrowPath(rect, left, top, right, bottom, radiusHorizontalBottom, radiusVerticalRight, radiusHorizontalTop, radiusVerticalLeft)
        } else {
            rectF.set(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
            path.reset()
            path.addRoundRect(rectF, radius, radius, Path.Direction.CW)
        }
    }

    private fun drawArrowPath(rect: Rect, left: Int, top: Int, right: Int, bottom: Int,
                              radiusHorizontalBottom: Float, radiusVerticalRight: Float,
                              radiusHorizontalTop: Float, radiusVerticalLeft: Float) {
        // Shrinks arrowSize so the arrow base fits between the two corner curves of its side. For
        // example, a span of 15 with arrowSize 10 gives floor(7.5), which is 7. The field itself
        // is overwritten, so the smaller size stays until configure recomputes it.
        if (gravity == TooltipView.Gravity.LEFT || gravity == TooltipView.Gravity.RIGHT) {
            val verticalDiff = radiusHorizontalBottom - radiusHorizontalTop
            if (verticalDiff < arrowSize * 2)
                arrowSize = floor(verticalDiff / 2).toInt()
        } else if (gravity == TooltipView.Gravity.BOTTOM || gravity == TooltipView.Gravity.TOP) {
            val horizontalDiff = radiusVerticalRight - radiusVerticalLeft
            if (horizontalDiff < arrowSize * 2)
                arrowSize = floor(horizontalDiff / 2).toInt()
        }

        // arrowPoint is filled in as an offset from the inset left and top edges, which is why the
        // path below adds leftFloat or topFloat to it.
        val hasArrow = computeArrow(left, top, right, bottom,
                radiusHorizontalBottom, radiusVerticalRight, radiusHorizontalTop, radiusVerticalLeft,
                arrowPoint, anchorPoint!!, gravity, arrowSize)

        // Keeps the arrow point inside the inset rectangle before any segment uses it.
        clampToRect(left, top, right, bottom, arrowPoint)

        path.reset()
        val leftFloat = left.toFloat()
        val topFloat = top.toFloat()
        val rightFloat = right.toFloat()
        val bottomFloat = bottom.toFloat()

        //左上
        path.moveTo(leftFloat + radius, topFloat)
        // BOTTOM gravity puts the arrow on the top edge, with its tip on the outer rect.top.
        if (hasArrow && gravity == TooltipView.Gravity.BOTTOM) {
            path.lineTo(leftFloat + arrowPoint.x - arrowSize, topFloat)
            path.lineTo(leftFloat + arrowPoint.x, rect.top.toFloat())
            path.lineTo(leftFloat + arrowPoint.x + arrowSize, topFloat)
        }
        //右上
        path.lineTo(rightFloat - radius, topFloat)
        path.quadTo(rightFloat, topFloat, rightFloat, topFloat + radius)
        // LEFT gravity puts the arrow on the right edge, with its tip on the outer rect.right.
        if (hasArrow && gravity == TooltipView.Gravity.LEFT) {
            path.lineTo(rightFloat, topFloat + arrowPoint.y - arrowSize)
            path.lineTo(rect.right.toFloat(), topFloat + arrowPoint.y)
            path.lineTo(rightFloat, topFloat + arrowPoint.y + arrowSize)
        }
        //右下
        path.lineTo(rightFloat, bottomFloat - radius)
        path.quadTo(rightFloat, bottomFloat, rightFloat - radius, bottomFloat)
        // TOP gravity puts the arrow on the bottom edge; it is drawn right to left because the
        // path runs clockwise.
        if (hasArrow && gravity == TooltipView.Gravity.TOP) {
            path.lineTo(leftFloat + arrowPoint.x + arrowSize, bottomFloat)
            path.lineTo(leftFloat + arrowPoint.x, rect.bottom.toFloat())
            path.lineTo(leftFloat + arrowPoint.x - arrowSize, bottomFloat)
        }
        //左下
        path.lineTo(leftFloat + radius, bottomFloat)
        path.quadTo(leftFloat, bottomFloat, leftFloat, bottomFloat - radius)
        // RIGHT gravity puts the arrow on the left edge, drawn bottom to top to follow the
        // clockwise path.
        if (hasArrow && gravity == TooltipView.Gravity.RIGHT) {
            path.lineTo(leftFloat, topFloat + arrowPoint.y + arrowSize)
            path.lineTo(rect.left.toFloat(), topFloat + arrowPoint.y)
            path.lineTo(leftFloat, topFloat + arrowPoint.y - arrowSize)
        }
        //闭合
        path.lineTo(leftFloat, radius + topFloat)
        path.quadTo(leftFloat, topFloat, leftFloat + radius, topFloat)
    }

    /**
     * Rebuilding here keeps the path in step with size changes, even when configure was called
     * earlier with empty bounds.
     */
    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        buildPath(bounds)
    }

    override fun setColorFilter(cf: ColorFilter?) {}

    /**
     * Reports the fill paint's alpha, and 0 when there is no fill paint.
     */
    override fun getAlpha(): Int {
        return fillPaint?.alpha ?: 0
    }

    /**
     * Both paints share one alpha, so the fill and the stroke fade together.
     */
    override fun setAlpha(alpha: Int) {
        fillPaint?.alpha = alpha
        strokePaint?.alpha = alpha
    }

    /**
     * Translucent, because the padding around the bubble and the area beside the arrow are left
     * undrawn.
     */
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * The outline covers only the inset rounded body, not the arrow. Below full alpha the outline
     * alpha is set to 0, so a fading bubble casts no shadow.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getOutline(outline: Outline) {
        copyBounds(tmpRect)
        tmpRect.inset(padding, padding)
        outline.setRoundRect(tmpRect, radius)
        if (alpha < 255) {
            outline.alpha = 0f
        }
    }

    companion object {

        /**
         * Returns true only when the anchor's coordinate along the arrow's side lies within the
         * inset range. It then shifts that coordinate so the arrow base stays between the corner
         * curves. Example for a side arrow: with top 14, a curve start of 82 and arrowSize 10, an
         * anchor y of 70 gives 70+14+10=94, which exceeds 82, so y becomes 82-10-14=58.
         */
        private fun computeArrow(left: Int, top: Int, right: Int, bottom: Int,
                                 radiusHorizontalBottom: Float, radiusVerticalRight: Float,
                                 radiusHorizontalTop: Float, radiusVerticalLeft: Float,
                                 arrowPoint: PointF, anchor: PointF, gravity: TooltipView.Gravity?,
                                 arrowSize: Int): Boolean {
            arrowPoint.set(anchor.x, anchor.y)

            if (gravity == TooltipView.Gravity.RIGHT || gravity == TooltipView.Gravity.LEFT) {
                if (arrowPoint.y in top.toFloat()..bottom.toFloat()) {
                    if (arrowPoint.y + top + arrowSize > radiusHorizontalBottom) {
                        arrowPoint.y = radiusHorizontalBottom - arrowSize - top
                    } else if (arrowPoint.y + top - arrowSize < radiusHorizontalTop) {
                        arrowPoint.y = radiusHorizontalTop + arrowSize - top
                    }
                    return true
                }
            } else {
                if (arrowPoint.x in left.toFloat()..right.toFloat() && arrowPoint.x in left.toFloat()..right.toFloat()) {

                    if (arrowPoint.x + left + arrowSize > radiusVerticalRight) {
                        arrowPoint.x = radiusVerticalRight - arrowSize - left
                    } else if (arrowPoint.x + left - arrowSize < radiusVerticalLeft) {
                        arrowPoint.x = radiusVerticalLeft + arrowSize - left
                    }
                    return true
                }
            }
            // When this returns false, the path keeps its corners but draws no arrow.
            return false
        }

        /**
         * Clamps each axis independently to the inset edges, leaving a point already inside
         * unchanged.
         */
        private fun clampToRect(left: Int, top: Int, right: Int, bottom: Int, point: PointF) {
            if (point.y < top) {
                point.y = top.toFloat()
            } else if (point.y > bottom) {
                point.y = bottom.toFloat()
            }

            if (point.x < left) {
                point.x = left.toFloat()
            }
            if (point.x > right) {
                point.x = right.toFloat()
            }
        }
    }
}
