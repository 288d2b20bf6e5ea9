/*
 * Base activity that styles the status bar when a layout is set, can force a software layer on the
 * content, and logs visits while it forwards pending schemes. onCreate disables
 * PendingSchemeManager, and each onResume dispatches any pending scheme to this activity and then
 * enables the manager again. Between creation and the first resume the manager therefore stays
 * disabled. The status bar path depends on the interface the subclass implements:
 * ProfileUpdateListener gets a tinted translucent bar, while StatusBarStyle gets a transparent or
 * translucent bar plus a tint manager that it later drives through setApplyTintViewSelf and
 * setTintEnabled. The referrer fields are refreshed from ClipboardSchemeManager on every resume.
 */
package com.baidu.drama.infrastructure.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.baidu.drama.AppFeatureConfig;
import com.baidu.drama.app.applog.AppLog;
import com.baidu.drama.app.login.SapiAuth;
import com.baidu.drama.app.scheme.PendingSchemeManager;
import com.baidu.drama.infrastructure.utils.ClipboardSchemeManager;
import com.baidu.drama.infrastructure.widget.StatusBarTintManager;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import common.statusbar.ProfileUpdateListener;
import common.statusbar.StatusBarStyle;

/** BaseFragmentActivity. */
@Instrumented
public abstract class BaseFragmentActivity extends
        com.baidu.hao123.framework.fragment.BaseFragmentActivity {

    /** Current page. */
    public String page = "";
    /** Current sub page. */
    public String subpage = "";
    /** Prev page. */
    public String prePage = "";
    /** Prev sub page. */
    public String preSubpage = "";
    /** Page source. */
    public String source = "";
    /**
     * Set to this activity in onCreate, and null before that.
     */
    protected Context mContext;
    /**
     * Created in setupWindowStyle only on KitKat or newer, and only when the activity implements
     * ProfileUpdateListener or StatusBarStyle. It stays null otherwise, and then setTintEnabled
     * and setApplyTintViewSelf do nothing.
     */
    private StatusBarTintManager statusBarTint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        mContext = this;
        PendingSchemeManager.getInstance().disable();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    public void setContentView(int layoutResID) {
        // Login SDK setup runs on every call of this layout-id overload, before inflation. The
        // View overloads skip both this setup and setupWindowStyle.
        SapiAuth.initSilentShare(getApplicationContext());
        SapiAuth.initSapi(getApplicationContext());
        super.setContentView(layoutResID);
        // Window styling must follow inflation because it reads the first child of the content
        // frame through getContentView.
        setupWindowStyle();

        // The first child of the content frame gets a software layer when isSoftwareLayerEnabled()
        // is true, unless a subclass opts out through isLayerTypeSkipped().
        if (!isLayerTypeSkipped() && isSoftwareLayerEnabled()) {
            getContentView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);

        if (!isLayerTypeSkipped() && isSoftwareLayerEnabled()) {
            // On this path the passed view gets the layer directly, and no window styling or login
            // setup runs.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        }

    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        if (!isLayerTypeSkipped() && isSoftwareLayerEnabled()) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        }

    }

    /** Return whether the content view should use a software layer. */
    protected boolean isSoftwareLayerEnabled() {
        // By default the software layer follows AppFeatureConfig.isLegacySdk, and subclasses may
        // override this.
        return AppFeatureConfig.isLegacySdk();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        super.onResume();
        // The referrer is refreshed before AppLog.onResumeAppVisit receives this activity.
        updateReferrer();
        AppLog.onResumeAppVisit(this);
        // Check pending scheme
        PendingSchemeManager.getInstance().dispatchPending(this);
        // Enabling after the dispatch undoes the disable from onCreate, so the manager is active
        // from the first resume on.
        PendingSchemeManager.getInstance().enable();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    @Override
    protected void onPause() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onPause");
        super.onPause();
        AppLog.onPauseAppState(this);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onPause");
    }

    public void setApplyTintViewSelf(View v) {
        // Acts only when the activity implements StatusBarStyle and a tint manager exists. A null
        // view is ignored.
        if (this instanceof StatusBarStyle && statusBarTint != null) {
            if (v != null) {
                statusBarTint.setApplyTintView(v);
            }
        }
    }

    public void setTintEnabled(boolean enabled) {
        if (statusBarTint != null) {
            // The flag goes into the same applyTintMode slot that
            // ProfileUpdateListener.isLightBackground fills in setupWindowStyle.
            statusBarTint.applyTintMode(enabled, this);
        }
    }

    protected void setupWindowStyle() {
        // Nothing happens below KitKat. An activity that implements both interfaces takes only the
        // ProfileUpdateListener branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (this instanceof ProfileUpdateListener) {
                ProfileUpdateListener listener = (ProfileUpdateListener) this;
                View rootView = getContentView();
                if (rootView != null) {
                    // fitsSystemWindows pads the content so it is not drawn under the translucent
                    // status bar.
                    rootView.setFitsSystemWindows(true);
                }

                setTranslucentStatusBar(true);

                statusBarTint = new StatusBarTintManager(this);
                statusBarTint.setStatusBarTintEnabled(true);
                // A colour resource id of 0 from the listener falls back to tint_normal_day in
                // resolveTintColor.
                statusBarTint.setTintColor(resolveTintColor(
                        listener.getBackgroundColorRes()));
                statusBarTint.applyTintMode(listener.isLightBackground(), this);
            } else if (this instanceof StatusBarStyle) {
                StatusBarStyle style = (StatusBarStyle) this;
                // On API 21+ content is laid out under the status bar, whose colour is made fully
                // transparent ARGB. Older releases use the translucent flag instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                } else {
                    Window win = getWindow();
                    WindowManager.LayoutParams winParams = win.getAttributes();
                    winParams.flags = winParams.flags
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    win.setAttributes(winParams);
                }
                // This branch creates the tint manager without enabling or colouring it. The
                // subclass configures it later through setApplyTintViewSelf and setTintEnabled.
                statusBarTint = new StatusBarTintManager(this);
            }

        }
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        super.onDestroy();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    // get the first view in the content frame.
    protected View getContentView() {
        // Returns null while the content frame has no child, for example before any
        // setContentView. The cast requires the content frame to be a FrameLayout.
        return ((FrameLayout) ((ViewGroup) getWindow().getDecorView())
                .findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Let status bar translucent or not.
     *
     * @param on whether the status bar is translucent.
     */

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatusBar(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only this one bit is set or cleared, and all other window flags are kept as they were.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed flags take effect only once the attributes are written back to the window.
        win.setAttributes(winParams);
    }

    private int resolveTintColor(int profileColor) {
        try {
            // A profileColor of 0 resolves to tint_normal_day. A non-zero id that is not found
            // throws NotFoundException, which also ends in tint_normal_day.
            if (profileColor != 0) {
                return getResources().getColor(profileColor);
            } else {
                return getResources().getColor(R.color.tint_normal_day);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return getResources().getColor(R.color.tint_normal_day);
        }
    }

    /** Update referrer source [prePage] [preSubpage] [source]. */
    protected void updateReferrer() {
        // Same clipboard check as in BaseFragment. The three fields stay unchanged unless a
        // pending entry can be handled.
        ClipboardSchemeManager clp = ClipboardSchemeManager.getInstance();
        clp.checkClipboard();
        if (clp.canHandlePending()) {
            prePage = clp.getPage();
            preSubpage = clp.getTag();
            source = clp.getSource();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /** if need Skip Layer Type. */
    protected boolean isLayerTypeSkipped() {
        // Returning true from an override skips the software-layer step in all three
        // setContentView overloads.
        return false;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
