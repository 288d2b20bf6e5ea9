/*
 * Tab title that adds a size change to the inherited color fade. It grows as it enters and shrinks
 * as it leaves, scaling linearly between minScale and full size.
 */
package com.baidu.drama.infrastructure.widget.tab;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class ScaleTitleView extends ColorTransitionPagerTitleView {

    /**
     * This is the smallest scale, reached when the title has fully left. Setting it to 1.0 turns
     * scaling off.
     */
    private float minScale = 0.75f;

    public ScaleTitleView(Context context) {
        super(context);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {  // 进入
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // The scale runs linearly from minScale at enterPercent 0 to 1.0 at enterPercent 1. With
        // minScale 0.75 and enterPercent 0.5, the scale is 0.875.
        setScaleX(minScale + (1.0f - minScale) * enterPercent);
        setScaleY(minScale + (1.0f - minScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {  // 离开
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // This is the mirror of onEnter: 1.0 at leavePercent 0 and minScale at 1. With minScale
        // 0.75 and leavePercent 0.5, the scale is 0.875.
        setScaleX((minScale - 1.0f) * leavePercent + 1.0f);
        setScaleY((minScale - 1.0f) * leavePercent + 1.0f);
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }
}
