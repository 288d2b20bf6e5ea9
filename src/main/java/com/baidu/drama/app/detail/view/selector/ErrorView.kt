/*
 * Builds a fixed error state in code: an image loaded from a drawable resource, stacked above a
 * short tip text. Nothing from attrs or defStyleAttr is read by this class itself, so the content
 * can't be configured from layout XML.
 */
package com.baidu.drama.app.detail.view.selector

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.mv.drama.R
import com.facebook.drawee.view.SimpleDraweeView

class ErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        orientation = VERTICAL

        val errorImage = SimpleDraweeView(context)
        val imageWidth = DisplayUtils.dip2px(context, 180f)
        val imageHeight = DisplayUtils.dip2px(context, 150f)
        // The view's box is 180×150 dip while the loader resizes the image to 180×180 dip. In a
        // vertical LinearLayout, only the horizontal part of this gravity takes effect.
        addView(errorImage, LinearLayout.LayoutParams(imageWidth, imageHeight).apply {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        })
        DraweeImageLoader.with(context)
            .loadResource(R.drawable.error_data)
            .resizeDip(180, 180)
            .into(errorImage)
        val errorTips = TextView(context)
        errorTips.setText(R.string.error_tips_server_error)
        errorTips.setTextColor(context.resources.getColor(R.color.white_50))
        // This setter takes sp, so the text scales with the user's font size setting.
        errorTips.textSize = 12f
        addView(errorTips, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        })
    }
}
