/*
 * Clips the cover image to a rounded rectangle. The rectangle is a fixed 170 by 302 dp with 3 dp
 * corners, converted to pixels using the image view's context.
 */
package com.baidu.drama.app.popular.template.card

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider
import com.baidu.hao123.framework.utils.UnitUtils
import com.facebook.drawee.view.SimpleDraweeView

class ImageOutlineProvider(private val imageView: SimpleDraweeView) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(Rect(0, 0, UnitUtils.dip2px(imageView.context, 170f), UnitUtils.dip2px(imageView.context, 302f)),
            UnitUtils.dip2px(imageView.context, 3f).toFloat())
    }
}
