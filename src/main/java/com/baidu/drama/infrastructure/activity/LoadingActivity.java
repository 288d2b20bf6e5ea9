/*
 * Abstract activity base that adds app behaviour on top of the framework's loading activity.
 * Setting a layout id first initialises the login services, then may give the window a
 * translucent, tinted status bar, and may put the root view on a software layer. Subclasses steer
 * the tint through overridable hooks: a colour resource, a two-entry colour array, fitting mode
 * and an enabled switch. The tint colour is applied again whenever the page title changes. The
 * class supplies the loading, error and placeholder views to its parent and routes both
 * placeholder taps and the error view's action to retry(), while resume and pause are reported to
 * AppLog.
 */
package com.baidu.drama.infrastructure.activity;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.baidu.drama.AppFeatureConfig;
import com.baidu.drama.app.applog.AppLog;
import com.baidu.drama.app.login.SapiAuth;
import com.baidu.drama.infrastructure.widget.LoadingView;
import com.baidu.drama.infrastructure.widget.StatusBarTintManager;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import common.ui.widget.ErrorView;

@Instrumented
public abstract class LoadingActivity extends com.baidu.hao123.framework.activity.LoadingActivity {

    /**
     * Page descriptors, each an empty string until a subclass or caller assigns it; no method in
     * this class reads or writes them.
     */
    public String pageKey = "";
    public String pageSource = "";
    public String pageTitle = "";
    public String pageFrom = "";
    public String pageTag = "";
    public String pagePreTag = "";

    /**
     * Created only in setupStatusBarTint; it stays null when tinting is disabled or the SDK is
     * below KitKat, and applyTintColor then does nothing.
     */
    private StatusBarTintManager statusBarTint;

    @Override
    public void setContentView(int layoutResID) {
        // Only this layout-id overload initialises the login services; the two View overloads
        // below go straight to the parent.
        SapiAuth.initSilentShare(this.getApplicationContext());
        SapiAuth.initSapi(this.getApplicationContext());
        super.setContentView(layoutResID);
        // Runs after super.setContentView so that getContentView can find the newly inflated root
        // under android.R.id.content.
        setupStatusBarTint();
        // When useSoftwareLayer() is true, which happens on legacy SDK builds, the root is put on
        // a software layer.
        if (useSoftwareLayer()) {
            // The layer is set on getContentView(), the first child of the content frame, because
            // this overload has no View argument.
            getContentView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        if (useSoftwareLayer()) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (useSoftwareLayer()) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    protected boolean useSoftwareLayer() {
        return AppFeatureConfig.isLegacySdk();
    }

    protected void setupStatusBarTint() {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), so older devices skip all
        // tinting and statusBarTint stays null.
        if (!isStatusBarTintEnabled() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        if (fitsSystemWindows()) {
            View contentView = getContentView();
            if (contentView != null) {
                // fitsSystemWindows() is known to be true inside this branch, so the root is told
                // to pad itself for the system bars; a missing root is skipped.
                contentView.setFitsSystemWindows(fitsSystemWindows());
            }
        }

        // The window is made translucent before the tint manager is created, enabled, coloured and
        // given its fitting mode.
        setTranslucentStatus(true);
        statusBarTint = new StatusBarTintManager(this);
        statusBarTint.setStatusBarTintEnabled(true);
        applyTintColor();
        statusBarTint.applyTintMode(isStatusBarTintFitting(), this);
    }

    private View getContentView() {
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        FrameLayout frameLayout = (FrameLayout) decorView.findViewById(android.R.id.content);
        // Returns the root set through setContentView, which is the first child of the decor's
        // content FrameLayout, or null if that frame has no children.
        return frameLayout.getChildAt(0);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and keeps the other window flags,
            // then writes the params back to the window.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private int getTintColor() {
        //noinspection ConstantConditions
        try {
            // Picks a colour in priority order: entry 0 of getTintColors() when that array has
            // exactly two entries, else getTintColorRes() when it is non-zero, else
            // tint_normal_day. A one-entry array therefore falls through to the resource id, and
            // an id that cannot be resolved ends in the catch and yields tint_normal_day.
            return (getTintColors() != null && getTintColors().length == 2) ? getResources().getColor(getTintColors()[0]) 
                    : (getTintColorRes() != 0 ? getResources().getColor(getTintColorRes()) 
                    : getResources().getColor(R.color.tint_normal_day));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return getResources().getColor(R.color.tint_normal_day);
    }

    @Override
    public void setPageTitle(String title) {
        super.setPageTitle(title);
        // Re-applies the tint after the title changes; this has no effect until setupStatusBarTint
        // has created statusBarTint.
        applyTintColor();
    }

    private void applyTintColor() {
        if (statusBarTint != null) {
            statusBarTint.setTintColor(getTintColor());
        }
    }

    @Override
    protected View getLoadingView() {
        return new LoadingView(this);
    }

    @Override
    protected View getErrorView() {
        return new ErrorView(this);
    }

    @Override
    protected View getPlaceholderView() {
        // A blank View serves as the placeholder; onInitViews makes a tap on it call retry().
        return new View(this);
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // The parent's view fields may be null, so each listener is attached only when its view
        // exists.
        if (placeholderView != null) {
            placeholderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    XrayTraceInstrument.enterViewOnClick(this, view);
                    retry();
                    XrayTraceInstrument.exitViewOnClick();
                }
            });
        }
        if (errorView != null) {
            ((ErrorView) errorView).setActionCallback(new ErrorView.ActionCallback() {
                @Override
                public void onAction(View button) {
                    retry();
                }
            });
        }
    }

    @Override
    public void onPageTitleChanged(String pageTitle) {
        super.onPageTitleChanged(pageTitle);
    }

    /**
     * Shows the content and hides the loading, error and placeholder views. Status 3 keeps
     * onResume from starting a load.
     */
    public void hideLoadingView() {
        // Removes any queued message with what 0 from the parent's delayHandler before changing
        // visibility.
        delayHandler.removeMessages(0);
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (placeholderView != null) {
            placeholderView.setVisibility(View.GONE);
        }
        mStatus = 3;
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        super.onResume();
        // AppLog is told after super.onResume here, and after super.onPause in onPause.
        AppLog.onResumeActivity(this);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    @Override
    protected void onPause() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onPause");
        super.onPause();
        AppLog.onPauseActivity(this);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onPause");
    }

    /**
     * A return of 0 means no resource, so getTintColor falls back to tint_normal_day.
     */
    protected int getTintColorRes() {
        return 0;
    }

    /**
     * Passed to applyTintMode as its first argument during setupStatusBarTint.
     */
    protected boolean isStatusBarTintFitting() {
        return true;
    }

    /**
     * When true, setupStatusBarTint marks the root view to fit system windows before it tints.
     */
    protected boolean fitsSystemWindows() {
        return true;
    }

    /**
     * Returning false skips all tint setup and leaves statusBarTint null.
     */
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    /**
     * Null means there is no colour pair; a non-null array is used only when it has exactly two
     * entries, and only entry 0 is read.
     */
    protected int[] getTintColors() {
        return null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
