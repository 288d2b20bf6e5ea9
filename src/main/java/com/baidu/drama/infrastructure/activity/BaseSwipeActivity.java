/*
 * Adds a SwipeLayout that can be dragged from anywhere to close the activity, attaching it in
 * onPostCreate once the subclass has set its content. finish picks the exit transition by whether
 * the SwipeLayout itself requested finishing.
 */
package com.baidu.drama.infrastructure.activity;

import android.os.Bundle;
import android.view.View;

import com.baidu.drama.app.detail.SwipeLayout;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
public class BaseSwipeActivity extends NeedGoHomeActivity {

    public SwipeLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        swipeLayout = new SwipeLayout(this);
        swipeLayout.setSwipeAnyWhere(true);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        super.onResume();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Attached in onPostCreate, after subclass onCreate has set the content, so attachment
        // sees the final view tree.
        swipeLayout.attachToActivity(this);
    }

    @Override
    public void finish() {
        // When the SwipeLayout requested the finish, the window transition is suppressed with (0,
        // 0); otherwise any swipe animation is cancelled and activity_close_exit is played.
        if (swipeLayout.finishRequested) {
            super.finish();
            overridePendingTransition(0, 0);
        } else {
            swipeLayout.cancelAnimation();
            super.finish();
            overridePendingTransition(0, R.anim.activity_close_exit);
        }
    }

    /**
     * Top padding becomes the status bar height while left, right and bottom padding are reset to
     * 0; a null view is ignored.
     */
    public void setPaddingStatusBar(View v) {
        if (v != null) {
            v.setPadding(0, DisplayUtils.getStatusBarHeight(), 0, 0);
        }
    }

    /**
     * Requires onCreate to have run, since swipeLayout is created there.
     */
    public void setSwipeEnable(boolean swipeEnable) {
        swipeLayout.setSwipeEnabled(swipeEnable);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
