/*
 * Paints a solid fill over the drawable's bounds with a fixed-size logo on top, placed by screen
 * size rather than by bounds. Sizes are read from the screen once, when the drawable is created,
 * so later bounds changes don't move the logo. Alpha and color filter reach only the fill paint,
 * because the bitmap is drawn with a null paint.
 */
package com.baidu.drama.app.detail.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

import com.baidu.drama.Application
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.mv.drama.R
import com.baidu.xray.agent.instrument.Instrumented
import com.baidu.xray.agent.instrument.XrayBitmapInstrument

@Instrumented
class LoadingPlaceholderDrawable : Drawable() {

    private var placeholderHeight = DisplayUtils.getScreenHeight(Application.getInstance())

    private var placeholderWidth = DisplayUtils.getScreenWidth(Application.getInstance())

    private var logoSize: Int = DisplayUtils.dip2px(Application.getInstance(), 130f)

    private val logoBitmap: Bitmap =
        Application.getInstance().let {
            // The decoded resource is scaled to a logoSize square with filtering, once per
            // drawable instance.
            Bitmap.createScaledBitmap(XrayBitmapInstrument.decodeResource(it.resources, R.drawable.loading_placeholder_logo), logoSize, logoSize, true)
        }

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.color = Color.parseColor("#031636")
    }

    override fun draw(canvas: Canvas) {

        canvas.drawRect(bounds, mPaint)

        // x centers the logo on the screen width, with integer division done before the float
        // multiply: width 1080 and logo 390 px give (1080 - 390) / 2 = 345. y is 45% of the screen
        // height, not of the bounds.
        canvas.drawBitmap(logoBitmap, (placeholderWidth - logoSize) / 2 * 1f, placeholderHeight * .45f, null)
    }

    override fun setAlpha(alpha: Int) {
        mPaint.alpha = alpha
    }

    override fun setColorFilter(cf: ColorFilter?) {
        mPaint.colorFilter = cf
    }

    /**
     * TRANSLUCENT is reported whatever alpha is set.
     */
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun getMinimumWidth(): Int {
        return placeholderWidth
    }

    override fun getMinimumHeight(): Int {
        return placeholderHeight
    }
}
