/*
 * Adds left-edge swipe-back to NeedGoHomeActivity through a SwipeBackHelper created in onCreate
 * and completed in onPostCreate. findViewById falls back to the helper when the activity's own
 * lookup finds nothing.
 */
package com.baidu.drama.infrastructure.activity;

import android.os.Bundle;
import android.view.View;

import com.baidu.drama.infrastructure.swipeback.NewSwipeBackLayout;
import com.baidu.drama.infrastructure.swipeback.SwipeBackHelper;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
public class BaseNewSwipeActivity extends NeedGoHomeActivity {

    private SwipeBackHelper swipeHelper;
    protected NewSwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        // getSwipeBackLayout dereferences this helper, so it can only be called once this line has
        // run.
        swipeHelper = new SwipeBackHelper(this);
        swipeHelper.initialize();
        swipeBackLayout = getSwipeBackLayout();
        // Only a drag starting at the left edge begins a swipe.
        swipeBackLayout.setEdgeTrackingEnabled(NewSwipeBackLayout.EDGE_LEFT);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeHelper.postCreate();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // The null check covers lookups made during super.onCreate, before the helper exists.
        if (v == null && swipeHelper != null) {
            return swipeHelper.findViewById(id);
        }
        return v;
    }

    public NewSwipeBackLayout getSwipeBackLayout() {
        return swipeHelper.getSwipeBackLayout();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }

}
