/*
 * Hooks the barrage library's background step and hands it to the BarrageExtEntity stored in the
 * barrage's tag; barrages with any other tag, or none, draw no background.
 */
package com.baidu.drama.app.detail.danmaku.draw;

import android.graphics.Canvas;

import com.baidu.barrage.model.Barrage;
import com.baidu.barrage.model.android.SpannedTextRenderer;
import com.baidu.drama.app.detail.danmaku.model.BarrageExtEntity;

public class SpannedBackgroundDrawer extends SpannedTextRenderer {


    @Override
    protected void drawBackground(Barrage barrage, Canvas canvas, float left, float top) {
        if (barrage.tag instanceof BarrageExtEntity) {
            BarrageExtEntity item = (BarrageExtEntity) barrage.tag;
            item.drawSpannedBg(barrage, canvas, left, top);
        }
    }
}
