/*
 * Renders a role danmaku item. getSpannedContent puts the role's head bitmap before text built
 * from the role name and the model's content, and adds a like icon and count when upInfo says they
 * are shown. The head bitmap and the name are both looked up by roleId in BarrageRoleCacheManager
 * each time the text is built. drawSpannedBg draws a rounded outline, configDrawStyle applies the
 * role style, and getBarrageSpanIndex returns the builder's span positions.
 */
package com.baidu.drama.app.detail.danmaku.draw

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextUtils
import com.baidu.barrage.model.Barrage
import com.baidu.barrage.model.BarrageSpanIndex
import com.baidu.drama.Application
import com.baidu.drama.app.detail.danmaku.external.BarrageRoleCacheManager
import com.baidu.drama.app.detail.danmaku.model.Danmaku

/**
 * 角色弹幕
 */
class RoleBarrageDraw(var model: Danmaku?) : BarrageDrawExtEntity(), BarrageItemDrawer {

    private var barrageBuilder: BarrageTextBuilder? = BarrageTextBuilder(this)

    override fun getSpannedContent(): CharSequence? {
        if(barrageBuilder!=null) {
            var barrageVeiw: CharSequence? = null
            // Both flags are false when model or its upInfo is null, so such items show only the
            // head bitmap and text.
            val isUpCountViewShown = model != null && model?.upInfo != null && model!!.upInfo!!.isShown
            val isPraiseUp = model != null && model?.upInfo != null && model!!.upInfo!!.isUped
            if (isUpCountViewShown) {
                // The role's head bitmap is looked up by roleId in BarrageRoleCacheManager and placed
                // before the text.
                barrageBuilder!!.reset().appendBitmap(BarrageRoleCacheManager.instance.getHeadBitmap(model?.roleId))
                        ?.appendText(generatorBarrageContent())
                        ?.appendLikeIcon(getLikeStatusDrawable(isPraiseUp))
                        ?.appendPraiseCount((model?.upInfo?.upCount).toString(), isPraiseUp)
                barrageVeiw = barrageBuilder!!.spannedText
            } else {
                // Both branches put the same head bitmap first, so only the like icon and count
                // depend on isUpCountViewShown.
                val textBuilder = barrageBuilder!!.reset().appendBitmap(BarrageRoleCacheManager.instance.getHeadBitmap(model?.roleId))
                        ?.appendText(generatorBarrageContent())
                barrageVeiw = textBuilder?.spannedText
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
        // A null role name becomes an empty string, so the check below needs no separate null
        // case.
        var content: String? = BarrageRoleCacheManager.instance.getRoleName(model?.roleId) ?: ""
        // With a name, the text is the name, a colon, a space and the content; for example, name A
        // and content hi give "A: hi". Without a name it is just the content.
        if (!TextUtils.isEmpty(content)) {
            content = content + ": " + model?.content
        } else {
            content = model?.content
        }
        return content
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
            var right = barrage!!.width + left
            var bottom = barrage!!.height + top
            val rect = RectF(left, top, right, bottom)
            paint.style = Paint.Style.STROKE // 设置空心
            paint.strokeWidth = mBgStrokeWidth
            // The outline uses the configured text color and is drawn only for a present, visible
            // model, sized from the barrage's width and height at left and top.
            paint.color = mTextColor
            canvas.drawRoundRect(rect, mItemRadius, mItemRadius, paint)
        }
    }

    override fun configDrawStyle() {
        configRole(Application.getInstance() as Context, model)
    }

    override fun getBarrageSpanIndex(): ArrayList<BarrageSpanIndex>? {
        return barrageBuilder?.spanIndexList
    }
}
