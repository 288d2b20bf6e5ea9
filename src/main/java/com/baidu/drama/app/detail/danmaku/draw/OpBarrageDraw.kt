/*
 * Renders an OP danmaku item. getSpannedContent uses a BarrageTextBuilder to build a head
 * drawable, a fixed label and the model's content, then adds a like icon and count when upInfo
 * asks for them. drawSpannedBg fills a rounded rect with a gradient from opBgStartColor to
 * opBgEndColor and paints leftDrawable over it. configDrawStyle applies the OP style from the base
 * class, and getBarrageSpanIndex returns the builder's span positions.
 */
package com.baidu.drama.app.detail.danmaku.draw

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.baidu.barrage.model.Barrage
import com.baidu.barrage.model.BarrageSpanIndex
import com.baidu.drama.Application
import com.baidu.drama.app.detail.danmaku.model.Danmaku
import com.baidu.drama.infrastructure.utils.DisplayUtils

/**
 * OP弹幕
 */
class OpBarrageDraw(var model: Danmaku?) : BarrageDrawExtEntity(), BarrageItemDrawer {

    private var barrageBuilder: BarrageTextBuilder? = BarrageTextBuilder(this)

    override fun getSpannedContent(): CharSequence? {
        if(barrageBuilder!=null) {
            var barrageVeiw: CharSequence? = null
            val isUpCountViewShown = model != null && model?.upInfo != null && model!!.upInfo!!.isShown
            val isPraiseUp = model != null && model?.upInfo != null && model!!.upInfo!!.isUped
            if (isUpCountViewShown) {
                // An OP item always starts with the head drawable and the fixed label before the
                // content; the like icon and count follow only when upInfo says they are shown.
                barrageBuilder!!.reset().appendHeadImage(opHeadDrawable)
                        ?.appendOpText("番小乐   ")?.appendText(generatorBarrageContent())
                        ?.appendLikeIcon(getLikeStatusDrawable(isPraiseUp))
                        ?.appendPraiseCount((model?.upInfo?.upCount).toString(), isPraiseUp)
                barrageVeiw = barrageBuilder!!.spannedText
            } else {
                barrageVeiw = barrageBuilder!!.reset().appendHeadImage(opHeadDrawable)
                        ?.appendOpText("番小乐   ")?.appendText(generatorBarrageContent())?.spannedText
            }
            return barrageVeiw
        }
        return null
    }

    /**
     * 生成弹幕文本
     *
     * @return 弹幕文本
     */
    private fun generatorBarrageContent(): String? {
        return if (model == null) {
            null
        } else model!!.content
    }

    /**
     * 绘制背景渐变
     *
     * @param barrage 弹幕实体
     * @param canvas  画布
     * @param left    left
     * @param top     top
     */
    public override fun drawSpannedBg(barrage: Barrage, canvas: Canvas,
                               left: Float, top: Float) {
        // Unlike the outline drawers, this one draws whenever a model exists and does not check
        // visible.
        if (model == null) {
            return
        }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        var right = barrage!!.width + left
        var bottom = barrage!!.height + top
        val rect = RectF(left, top, right, bottom)
        // The gradient runs from the canvas origin to the rect's bottom-right corner, not from
        // left and top, and CLAMP holds the end colors past it; for example, with left 200 the
        // rect begins partway through the color ramp.
        paint.setShader(LinearGradient(0f, 0f, rect.right,
                rect.bottom, opBgStartColor, opBgEndColor, Shader.TileMode.CLAMP))
        canvas.drawRoundRect(rect, mItemRadius, mItemRadius, paint)
        // The left drawable is placed at the canvas origin, 95 dp wide and as tall as rect.bottom,
        // whatever left and top are.
        leftDrawable.setBounds(0, 0, DisplayUtils.dip2px(Application.getInstance() as Context, 95f), rect.bottom.toInt())
        leftDrawable.draw(canvas)
    }

    override fun configDrawStyle() {
        configOp(Application.getInstance() as Context, model)
    }

    override fun getBarrageSpanIndex(): ArrayList<BarrageSpanIndex>? {
        // Reads the span index list of the same builder that getSpannedContent appends to.
        return barrageBuilder?.spanIndexList
    }
}
