/*
 * Converts a BarrageExtEntity into a configured Barrage for the barrage engine, and parses color
 * strings with a fallback.
 */
package com.baidu.drama.app.detail.danmaku.render

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import com.baidu.barrage.model.Barrage
import com.baidu.barrage.model.android.BarrageContext
import com.baidu.drama.app.detail.danmaku.render.BarrageBuilder
import com.baidu.barrage.util.DimenUtils
import com.baidu.drama.Application
import com.baidu.drama.app.detail.danmaku.model.BarrageExtEntity
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.hao123.framework.context.AppContext
import com.baidu.mv.drama.R

/**
 * Text color falls back to white when the model color is empty or cannot be parsed. Font size
 * falls back to 17sp, and the start time is the entity's playAt.
 */
fun createBarrage(entity: BarrageExtEntity, mBarrageContext: BarrageContext): Barrage {
    val barrage = BarrageBuilder((Application.getInstance() as Context), mBarrageContext)
            .setType(0)
            .setSpannedText(entity.getSpannedContent())
            .setText(entity.model.content)
            .setTextColor(parseColor(entity.model.color, Color.WHITE))
            .setShadowColor(AppContext.get().resources.getColor(R.color.color_black_70_a))
            .setTextSize(DimenUtils.sp2px((Application.getInstance() as Context), entity.model?.fontSize ?: 17.0))
            .setTime(entity.model.playAt)
            .setClickable(true)
            .build()
    // After build, the Barrage gets the context's global flags and the entity as its tag, so it
    // leads back to its data. It also gets padding of 10dp on each side and 1.5dp vertically,
    // converted to pixels.
    barrage.flags = mBarrageContext.globalFlags
    barrage.tag = entity
    barrage.setLeftPadding(DisplayUtils.dip2px((Application.getInstance() as Context), 10f))
    barrage.setRightPadding(DisplayUtils.dip2px((Application.getInstance() as Context), 10f))
    barrage.setVerticalPadding(DisplayUtils.dip2px((Application.getInstance() as Context), 1.5f))
    barrage.spanIndex = entity.getBarrageSpanIndex()
    return barrage
}

/**
 * Null or empty input returns defaultColor directly. A string that Color.parseColor rejects, such
 * as "xyz", also returns it, while "#FF0000" gives opaque red.
 */
fun parseColor(colorString: String?, defaultColor: Int): Int {
    try {
        if (TextUtils.isEmpty(colorString)) {
            return defaultColor
        }
        return Color.parseColor(colorString)
    } catch (ignore: IllegalArgumentException) {
    }
    return defaultColor
}
