/*
 * Adds a loading state to the base screen: whatever view is set as content is wrapped in a
 * MRelativeLayout that also holds optional placeholder and error views and a required loading
 * view, all hidden at first. Because the base setContentView runs the setup hooks after the
 * wrapper is installed, onInitViews can wire the error view to retry(). On resume, a screen whose
 * views were just attached, or one in status 5 when retrying is allowed, calls retry(), which here
 * only shows the loading view; subclasses can override retry() to do the actual loading. mStatus
 * keeps the loading state from being applied twice in a row.
 */
package com.baidu.hao123.framework.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.hao123.framework.widget.base.MRelativeLayout;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

/**
 * load initial data in onResume by default
 */
@Instrumented
public abstract class LoadingActivity extends BaseActivity {

    /**
     * The caller's view, first child of the wrapper and hidden while loading by default.
     */
    protected View contentView;
    protected View loadingView;
    /**
     * Error and placeholder views stay null when neither a layout id nor a view hook supplies one.
     */
    protected View errorView;
    protected View placeholderView;

    // 0 initial, 1 views attached, 2 loading; 5 is set elsewhere and retried on resume
    protected int mStatus = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity; message
     * 0 shows the loading view once the delay passes.
     */
    protected Handler delayHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                showLoading();
            }
        }
    };

    /**
     * Inflating with a null root drops the root element's layout_ attributes; the view is added to
     * the wrapper with MATCH_PARENT instead.
     */
    @Override
    public void setContentView(int resId) {
        super.setContentView(wrapContent(LayoutInflater.from(this)
                .inflate(resId, null, false)));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrapContent(view));
    }

    /**
     * params apply to the wrapper; the caller's view inside it still fills it with MATCH_PARENT.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(wrapContent(view), params);
    }

    /**
     * Children are added in the order content, placeholder, error, loading, each filling the
     * wrapper. A non-zero layout id wins over the matching view hook, which is asked only when the
     * id is 0.
     */
    private View wrapContent(View view) {
        Context context = getBaseContext();
        MRelativeLayout layout = new MRelativeLayout(context);
        contentView = view;
        layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        int resId = getPlaceholderLayoutRes();
        if (resId != 0) {
            placeholderView = LayoutInflater.from(this)
                    .inflate(resId, null, false);
        }
        if (placeholderView == null) {
            placeholderView = getPlaceholderView();
        }
        if (placeholderView != null) {
            detachFromParent(placeholderView);
            layout.addView(placeholderView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            placeholderView.setVisibility(View.GONE);
        }
        resId = getErrorLayoutRes();
        if (resId != 0) {
            errorView = LayoutInflater.from(this)
                    .inflate(resId, null, false);
        }
        if (errorView == null) {
            errorView = getErrorView();
        }
        if (errorView != null) {
            detachFromParent(errorView);
            layout.addView(errorView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            errorView.setVisibility(View.GONE);
        }
        resId = getLoadingLayoutRes();
        if (resId != 0) {
            loadingView = LayoutInflater.from(this)
                    .inflate(resId, null, false);
        }
        if (loadingView == null) {
            loadingView = getLoadingView();
        }
        // The loading view is the only required one; with neither an id nor a view, the content
        // cannot be set at all.
        if (loadingView == null) {
            throw new IllegalStateException("you should override getLoadingResId or getLoadingView method");
        }
        detachFromParent(loadingView);
        layout.addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        loadingView.setVisibility(View.GONE);
        // Status 1 marks the views as attached and makes the next onResume start loading.
        mStatus = 1;
        return layout;
    }

    /**
     * addView throws IllegalStateException for a view that still has a parent, so hook-supplied
     * views are removed from any existing one first.
     */
    private static void detachFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Runs inside setupView after the wrapper is installed, so errorView is already set; clicking
     * it calls retry().
     */
    @Override
    protected void onInitViews() {
        super.onInitViews();
        if (errorView != null) {
            errorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    XrayTraceInstrument.enterViewOnClick(this, v);
                    retry();
                    XrayTraceInstrument.exitViewOnClick();
                }
            });
        }
    }

    /**
     * Runs after the base onResume has dispatched to holders. Example: the first resume after
     * setContentView has mStatus 1, so retry() shows loading and sets 2, and later resumes skip
     * loading; status 5 reloads only if shouldRetryOnError() is true.
     */
    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        super.onResume();
        if (shouldLoadOnResume() && (mStatus == 1
                || (mStatus == 5 && shouldRetryOnError()))) {
            retry();
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    public void showLoading() {
        setLoadingState(false);
    }

    /**
     * With delay the state is left alone for now and showLoading runs getLoadingDelay() ms later
     * via delayHandler; each delayed call queues its own message, but only the first to run
     * changes anything because of the status 2 check.
     */
    public void setLoadingState(boolean delay) {
        if (delay) {
            delayHandler.sendEmptyMessageDelayed(0, this.getLoadingDelay());
            return;
        }
        if (mStatus == 2) {
            return;
        }
        // The other views are hidden and the loading view shown; content stays visible only when
        // shouldHideContentWhileLoading() returns false.
        if (contentView != null) {
            contentView.setVisibility(shouldHideContentWhileLoading() ? View.GONE : View.VISIBLE);
        }
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        mStatus = 2;
    }

    /**
     * In this class it only shows the loading view, so a retry while mStatus is 2 does nothing.
     */
    public void retry() {
        showLoading();
    }

    protected boolean shouldHideContentWhileLoading() {
        return true;
    }

    protected boolean shouldLoadOnResume() {
        return true;
    }

    protected boolean shouldRetryOnError() {
        return true;
    }

    /**
     * Delay in milliseconds for setLoadingState(true); 500 shows the loading view half a second
     * after the request.
     */
    protected int getLoadingDelay() {
        return 500;
    }

    // =============== resource id or view ===============

    protected int getLoadingLayoutRes() {
        // The three layout ids default to 0, meaning fall back to the view hooks; only the loading
        // view must come from one of them.
        return 0;
    }

    protected int getErrorLayoutRes() {
        return 0;
    }

    protected int getPlaceholderLayoutRes() {
        return 0;
    }

    protected View getPlaceholderView() {
        return null;
    }

    protected View getErrorView() {
        return null;
    }

    /**
     * Returning null here while getLoadingLayoutRes() also returns 0 makes setContentView throw.
     */
    protected View getLoadingView() {
        return null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
