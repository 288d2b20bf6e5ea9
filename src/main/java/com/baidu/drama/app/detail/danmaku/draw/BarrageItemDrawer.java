/*
 * Contract for drawing a barrage item: style setup, a background painter, the styled text and the
 * index ranges of its spans.
 */
package com.baidu.drama.app.detail.danmaku.draw;

import android.graphics.Canvas;

import com.baidu.barrage.model.BarrageSpanIndex;
import com.baidu.barrage.model.Barrage;

import java.util.ArrayList;

public interface BarrageItemDrawer {

    void configDrawStyle();

    void drawSpannedBg(Barrage barrage, Canvas canvas, float left, float top);

    ArrayList<BarrageSpanIndex> getBarrageSpanIndex();

    CharSequence getSpannedContent();

}
