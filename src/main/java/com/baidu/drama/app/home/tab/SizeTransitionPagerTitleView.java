/*
 * Extends the color-transition title with a text size and an optional bold style, both of which
 * snap between a normal and a selected value on selection and deselection. Colors still come from
 * the parent class. Defaults are sizes 15 and 25 with bold off until the setters change them.
 */
package com.baidu.drama.app.home.tab;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class SizeTransitionPagerTitleView extends ColorTransitionPagerTitleView {
    private float normalSize = 15;
    private float selectedSize = 25;
    private boolean selectedBold = false;

    public SizeTransitionPagerTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SizeTransitionPagerTitleView(Context context) {
        this(context, null);
    }

    public SizeTransitionPagerTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        // setTextSize(float) takes scaled pixels, so 25 means 25sp.
        setTextSize(selectedSize);
        if (selectedBold) {
            setTypeface(null, Typeface.BOLD);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setTextSize(normalSize);
        if (selectedBold) {
            // The typeface is only touched when bold is enabled, so a typeface set elsewhere
            // survives when bold is off.
            setTypeface(null, Typeface.NORMAL);
        }
    }

    public void setSelectedBold(boolean selectedBold) {
        this.selectedBold = selectedBold;
    }

    public void setNormalSize(float normalSize) {
        this.normalSize = normalSize;
    }

    public void setSelectedSize(float selectedSize) {
        this.selectedSize = selectedSize;
    }
}
