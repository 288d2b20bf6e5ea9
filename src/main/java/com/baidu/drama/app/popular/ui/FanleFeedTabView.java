/*
 * A tab view that, after the base tab styling, recolors a RoundLineIndicator with the current
 * highlight color from TabColorManager. It falls back to a fixed color when that color string
 * cannot be parsed.
 */
package com.baidu.drama.app.popular.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.baidu.drama.app.popular.tabcolor.TabColorManager;
import com.baidu.drama.app.popular.view.RoundLineIndicator;
import com.baidu.drama.infrastructure.widget.tab.fanle.FanleTabView;

public class FanleFeedTabView extends FanleTabView {
    public FanleFeedTabView(Context context) {
        super(context);
    }

    public FanleFeedTabView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void updateTabStyle(int index) {
        super.updateTabStyle(index);
        // Only indicators of this type are recolored; other indicator types keep the base style.
        if (navigator.getPagerIndicator() instanceof RoundLineIndicator) {
            // Any exception from reading or parsing the highlight color makes the indicator use
            // the fixed fallback value.
            try {
                ((RoundLineIndicator) navigator.getPagerIndicator()).setColors(Color.parseColor(TabColorManager.instance.getCurrentTabHighlightColor()));
            } catch (Exception ex) {
                // 颜色解析失败时使用默认颜色
                ((RoundLineIndicator) navigator.getPagerIndicator()).setColors(Color.parseColor("#B300ECBF"));
            }
        }
    }
}
