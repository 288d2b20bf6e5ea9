/*
 * Base activity for the search screens. It hides the soft keyboard after a long drag by comparing
 * the ACTION_DOWN and ACTION_UP positions in dispatchTouchEvent, and every event still goes on to
 * the normal dispatch.
 */
package com.baidu.drama.app.search;

import android.view.MotionEvent;

import com.baidu.drama.infrastructure.activity.BaseSwipeActivity;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.hao123.framework.utils.KeyboardUtils;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

public class SearchBaseActivity extends BaseSwipeActivity {

    // touch position of the last ACTION_DOWN, compared on ACTION_UP
    private float downX;
    private float downY;
    private float downRawY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downRawY = ev.getRawY();
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            float upX = ev.getX();
            float upY = ev.getY();
            float upRawY = ev.getRawY();

            float offsetX = Math.abs(downX - upX);
            float offsetY = Math.abs(downY - upY);
            float offsetRawY = Math.abs(downRawY - upRawY);

            // Both conditions must hold: more than 50px on either axis within the view, and more
            // than 64dp vertically on screen. For example, with a density of 3 (192px), a 200px
            // vertical drag hides the keyboard, while a 300px horizontal swipe with little
            // vertical travel does not.
            if ((offsetX > 50 || offsetY > 50)
                    && offsetRawY > DisplayUtils.dip2px(this, 64.0F)) {
                KeyboardUtils.hideSoftInput(this);
            }
        }

        // Events are never consumed here; the keyboard check only observes them.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
