/*
 * A sliding pane that, while closed, only starts opening from a drag that begins within 120 pixels
 * of its left edge, so touches elsewhere reach its children. The edge decision is made on each
 * down event and read later by the intercept check.
 */
package com.baidu.drama.app.home.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

public class PagerEnabledSlidingPaneLayout extends SlidingPaneLayout {
    private int edgeWidth = 120;
    private boolean edgeTouched = false;

    public PagerEnabledSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerEnabledSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the pane is open, touches pass through without updating the edge flag, so the flag
        // keeps its value from the last down event.
        if (isOpen()) {
            return super.dispatchTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (ev.getX() < edgeWidth) {
                edgeTouched = true;
            } else {
                edgeTouched = false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // Only let the pane intercept gestures that started near the left edge
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (edgeTouched) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }
}
