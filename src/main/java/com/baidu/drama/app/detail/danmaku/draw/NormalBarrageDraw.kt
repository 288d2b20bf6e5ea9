/*
 * Renders a plain danmaku item. getSpannedContent uses a BarrageTextBuilder to turn the Danmaku
 * model's text into spanned text, adding a like icon and count when upInfo says they are shown.
 * drawSpannedBg outlines the item with a rounded stroke. configDrawStyle applies the normal style
 * from the base class, and getBarrageSpanIndex exposes the builder's span positions.
 */
package com.baidu.drama.app.detail.danmaku.draw

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.baidu.barrage.model.Barrage
import com.baidu.barrage.model.BarrageSpanIndex
import com.baidu.drama.Application
import com.baidu.drama.app.detail.danmaku.model.Danmaku

/**
 * 一般弹幕
 */
class NormalBarrageDraw(var model: Danmaku?) : BarrageDrawExtEntity(), BarrageItemDrawer {

    private var barrageBuilder: BarrageTextBuilder? = BarrageTextBuilder(this)

    override fun getSpannedContent(): CharSequence? {
        if(barrageBuilder!=null) {
            var barrageVeiw: CharSequence? = null
            // Both flags are false when model or its upInfo is null, so such items get text only,
            // with no like icon or count.
            val isUpCountViewShown = model != null && model?.upInfo != null && model!!.upInfo!!.isShown
            val isPraiseUp = model != null && model?.upInfo != null && model!!.upInfo!!.isUped
            if (isUpCountViewShown) {
                // isPraiseUp chooses the like drawable and is also passed with the count, so a
                // liked item shows both the icon and the count in their liked state.
                barrageBuilder!!.reset().appendText(model?.content)
                        ?.appendLikeIcon(getLikeStatusDrawable(isPraiseUp))
                        ?.appendPraiseCount((model?.upInfo?.upCount).toString(), isPraiseUp)
                barrageVeiw = barrageBuilder!!.spannedText
            } else {
                val textBuilder = barrageBuilder!!.reset().appendText(model?.content)
                barrageVeiw = textBuilder?.spannedText
            }
            return barrageVeiw
        }
        return null
    }

    /**
     * 绘制背景空心框
     *
     * @param barrage 弹幕实体，用于获取尺寸位置
     * @param canvas  画布
     * @param left    弹幕左边
     * @param top     弹幕顶边
     */
    public override fun drawSpannedBg(barrage: Barrage, canvas: Canvas,
                               left: Float, top: Float) {
        if (model != null && model!!.visible) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // The box covers the barrage's measured size from the given corner; for example, left
            // 10, top 20, width 100 and height 30 give RectF(10, 20, 110, 50).
            var right = barrage!!.width + left
            var bottom = barrage!!.height + top
            val rect = RectF(left, top, right, bottom)
            paint.style = Paint.Style.STROKE // 设置空心
            paint.strokeWidth = mBgStrokeWidth
            // The outline uses the text color set by configDrawStyle, and nothing is drawn unless
            // the model is present and visible.
            paint.color = mTextColor
            canvas.drawRoundRect(rect, mItemRadius, mItemRadius, paint)
        }
    }

    override fun configDrawStyle() {
        configNormal(Application.getInstance() as Context, model)
    }

    override fun getBarrageSpanIndex(): ArrayList<BarrageSpanIndex>? {
       return barrageBuilder?.spanIndexList
    }

}
