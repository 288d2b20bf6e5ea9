/*
 * Wraps one Danmaku for the barrage view, copying its reply id and creation time and forwarding
 * every drawer call to the drawer the model creates. The style is configured once in the
 * constructor, so content and spans come from an already styled drawer.
 */
package com.baidu.drama.app.detail.danmaku.model;

import android.content.Context;
import android.graphics.Canvas;

import com.baidu.barrage.model.BarrageSpanIndex;
import com.baidu.barrage.model.Barrage;
import com.baidu.drama.app.detail.danmaku.draw.BarrageItemDrawer;

import java.io.Serializable;
import java.util.ArrayList;

public class BarrageExtEntity implements BarrageItemDrawer, Serializable {

    public Danmaku model;

    public String replyId;
    public long createTime;

    public BarrageItemDrawer barrageItemDraw;


    public BarrageExtEntity(Context context, Danmaku model) {
        // The context is checked but not kept; a null context or model fails construction with a
        // RuntimeException.
        if (context == null || model == null) {
            throw new RuntimeException("barrage data can not be null");
        }
        this.model = model;
        replyId = model.getReplyId();
        createTime = model.getCreateTime();

        barrageItemDraw = model.createDraw();
        configDrawStyle();
    }

    @Override
    public CharSequence getSpannedContent() {
        return barrageItemDraw.getSpannedContent();
    }

    @Override
    public void configDrawStyle() {
        barrageItemDraw.configDrawStyle();
    }

    @Override
    public void drawSpannedBg(Barrage barrage, Canvas canvas, float left, float top) {
        barrageItemDraw.drawSpannedBg(barrage, canvas, left, top);
    }

    @Override
    public ArrayList<BarrageSpanIndex> getBarrageSpanIndex() {
        return barrageItemDraw.getBarrageSpanIndex();
    }

}
