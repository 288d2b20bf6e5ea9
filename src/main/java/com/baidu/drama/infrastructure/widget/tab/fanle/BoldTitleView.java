/*
 * Scaling tab title that can switch to the bold default typeface when selected and back to normal
 * when deselected.
 */
package com.baidu.drama.infrastructure.widget.tab.fanle;

import android.content.Context;
import android.graphics.Typeface;

import com.baidu.drama.infrastructure.widget.tab.ScaleTitleView;

public class BoldTitleView extends ScaleTitleView {

    /**
     * Off by default. While it is false, selection and deselection leave the typeface untouched,
     * so only the inherited color and scale change.
     */
    private boolean bold;

    public BoldTitleView(Context context) {
        super(context);
        bold = false;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (bold) {
            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (bold) {
            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    public boolean getIsBold() {
        return bold;
    }

    public void setIsBold(boolean isBold) {
        this.bold = isBold;
    }
}
