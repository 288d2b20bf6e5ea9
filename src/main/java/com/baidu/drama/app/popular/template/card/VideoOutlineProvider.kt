package com.baidu.drama.app.popular.template.card

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider
import com.baidu.hao123.framework.utils.UnitUtils
import com.baidu.minivideo.player.foundation.QuickVideoView

class VideoOutlineProvider(private val videoView: QuickVideoView) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // Clips to a fixed 170x302 dp rect with 3 dp corners, the same size the cover is decoded
        // at, whatever the view's actual bounds.
        outline.setRoundRect(Rect(0, 0, UnitUtils.dip2px(videoView.context, 170f), UnitUtils.dip2px(videoView.context, 302f)),
            UnitUtils.dip2px(videoView.context, 3f).toFloat())
    }
}
