/*
 * Wraps any view given to setContentView in a relative layout that stacks the content with an
 * optional empty view, an optional error view and a required loading view. Only the content starts
 * visible. The wrapper then goes through the parent's setContentView, so the usual init sequence
 * runs on it. mStatus tracks the page: wrapping sets NEED_REFRESH, setLoadingState sets LOADING,
 * and onResume calls loadData when the status is NEED_REFRESH, or SUCCESS with reloading enabled.
 * Subclasses supply each extra view by layout id or by factory method.
 */
package com.baidu.hao123.framework.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.baidu.hao123.framework.widget.base.MRelativeLayout;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
public abstract class LoadingFragmentActivity extends BaseFragmentActivity {
    /**
     * DUMMY is the status before any content view has been wrapped.
     */
    protected static final int DUMMY = 0;
    protected static final int NEED_REFRESH = 1;
    protected static final int LOADING = 2;
    protected static final int SUCCESS = 5;

    protected View contentView;
    protected View emptyView;
    protected View errorView;
    protected View loadingView;

    protected int mStatus = DUMMY;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the wrapper's addView below supplies match-parent sizing.
        View view = inflater.inflate(layoutResID, null, false);
        super.setContentView(wrapWithLoadingLayout(view));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrapWithLoadingLayout(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(wrapWithLoadingLayout(view), params);
    }

    private View wrapWithLoadingLayout(View view) {
        MRelativeLayout relativelayout = new MRelativeLayout(getBaseContext());

        contentView = view;

        relativelayout.addView(view, MRelativeLayout.LayoutParams.MATCH_PARENT,
                MRelativeLayout.LayoutParams.MATCH_PARENT);

        // A layout id takes precedence. The factory is consulted only when no view results, and it
        // is skipped if emptyView already holds a view from an earlier wrap.
        int resId = getEmptyLayoutId();
        if (resId != 0) {
            LayoutInflater inflater = LayoutInflater.from(this);
            emptyView = inflater.inflate(resId, null, false);
        }
        if (emptyView == null) {
            emptyView = createEmptyView();
        }
        if (emptyView != null) {
            // Removed from any previous parent first, because addView rejects a view that already
            // has one.
            detachFromParent(emptyView);
            relativelayout.addView(emptyView, MRelativeLayout.LayoutParams.MATCH_PARENT,
                    MRelativeLayout.LayoutParams.MATCH_PARENT);
            emptyView.setVisibility(View.GONE);
        }

        resId = getErrorLayoutId();
        if (resId != 0) {
            LayoutInflater inflater = LayoutInflater.from(this);
            errorView = inflater.inflate(resId, null, false);
        }
        if (errorView == null) {
            errorView = getErrorView();
        }
        if (errorView != null) {
            detachFromParent(errorView);
            relativelayout.addView(errorView, MRelativeLayout.LayoutParams.MATCH_PARENT,
                    MRelativeLayout.LayoutParams.MATCH_PARENT);
            errorView.setVisibility(View.GONE);
        }

        resId = getLoadingLayoutId();
        if (resId != 0) {
            LayoutInflater inflater = LayoutInflater.from(this);
            loadingView = inflater.inflate(resId, null, false);
        }
        if (loadingView == null) {
            loadingView = getLoadingView();
        }
        // The empty and error views are optional, but without a loading view the wrap fails.
        if (loadingView == null) {
            throw new IllegalStateException("you should override getLoadingResId or getLoadingView method");
        }
        detachFromParent(loadingView);
        relativelayout.addView(loadingView, MRelativeLayout.LayoutParams.MATCH_PARENT,
                MRelativeLayout.LayoutParams.MATCH_PARENT);
        loadingView.setVisibility(View.GONE);

        // Marking the page as needing data makes the next onResume call loadData.
        mStatus = NEED_REFRESH;
        return relativelayout;
    }

    private static void detachFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");

        super.onResume();

        // && binds tighter than ||, so this reads shouldLoadOnResume() && (NEED_REFRESH ||
        // (SUCCESS && shouldReloadOnResume())). For example, LOADING or DUMMY never triggers a
        // load, and SUCCESS triggers one only when reloading is enabled.
        if (shouldLoadOnResume() && (mStatus == NEED_REFRESH || mStatus == SUCCESS
                && shouldReloadOnResume())) {
            loadData();
        }

        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    public void showLoadingNow() {
        setLoadingState(false);
    }

    protected static final int LOADING_MESSAGE_CODE = 0;
    /**
     * The no-argument Handler uses the Looper of the thread that creates the activity. A
     * LOADING_MESSAGE_CODE message shows the loading view.
     */
    protected Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOADING_MESSAGE_CODE) {
                showLoadingNow();
            }
        }
    };

    /**
     * With delayShow, this only schedules showLoadingNow after getLoadingDelay milliseconds and
     * returns; the view changes when the message arrives. Otherwise it returns early if already
     * LOADING. If not, it hides the empty and error views, shows the loading view, and hides or
     * keeps the content as shouldHideContentWhileLoading decides.
     */
    public void setLoadingState(boolean delayShow) {
        if (delayShow) {
            loadingHandler.sendEmptyMessageDelayed(LOADING_MESSAGE_CODE,
                    getLoadingDelay());
            return;
        }

        if (mStatus == LOADING) {
            return;
        }

        if (contentView != null) {
            contentView.setVisibility(shouldHideContentWhileLoading() ?
                    View.GONE : View.VISIBLE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        mStatus = LOADING;
    }

    protected boolean shouldHideContentWhileLoading() {
        return true;
    }

    /**
     * By default this only shows the loading view, which leaves mStatus at LOADING. Another
     * onResume then does not reload.
     */
    public void loadData() {
        showLoadingNow();
    }

    protected boolean shouldLoadOnResume() {
        return true;
    }

    protected boolean shouldReloadOnResume() {
        return true;
    }

    /**
     * The delay in milliseconds before a delayed loading display. The default is 500, half a
     * second.
     */
    protected int getLoadingDelay() {
        return 500;
    }

    /**
     * 0 means no layout id, so getLoadingView must provide the view.
     */
    protected int getLoadingLayoutId() {
        return 0;
    }

    protected int getErrorLayoutId() {
        return 0;
    }

    protected int getEmptyLayoutId() {
        return 0;
    }

    protected View createEmptyView() {
        return null;
    }

    protected View getErrorView() {
        return null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);

        super.onWindowFocusChanged(hasFocus);

        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }

    protected View getLoadingView() {
        return null;
    }
}
