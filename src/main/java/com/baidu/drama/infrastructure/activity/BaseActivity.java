/*
 * Shared base for the app's activities. It wraps each lifecycle callback in Xray trace enter/exit
 * calls, keeps page-tracking values that it exposes through PageInfoProvider, and logs visits on
 * resume and pause. onCreate prepares the image pipeline and the window and holds pending schemes
 * back; onResume refreshes the referrer fields from the clipboard scheme manager, logs, then
 * releases pending schemes. setContentView(int) sets up the login SDK, inflates the layout and
 * then configures the status bar according to whether the subclass implements
 * ProfileUpdateListener or StatusBarStyle. That choice also decides whether a StatusBarTintManager
 * exists for the later tint helpers.
 */
package com.baidu.drama.infrastructure.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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
import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.login.SapiAuth;
import com.baidu.drama.app.scheme.PendingSchemeManager;
import com.baidu.drama.infrastructure.image.ImagePipelineInitializer;
import com.baidu.drama.infrastructure.utils.ClipboardSchemeManager;
import com.baidu.drama.infrastructure.utils.WindowUtils;
import com.baidu.drama.infrastructure.widget.StatusBarTintManager;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import common.log.AccessLogger;
import common.log.LogParams;
import common.statusbar.ProfileUpdateListener;
import common.statusbar.StatusBarStyle;

@Instrumented
public abstract class BaseActivity extends com.baidu.hao123.framework.activity.BaseActivity
        implements PageInfoProvider {

    /**
     * Extra parameters passed to AccessLogger only when useSimpleLog is false; this class never
     * assigns it, so a subclass has to.
     */
    public LogParams pageLogger;
    /**
     * Created only by initStatusBar, so it stays null until setContentView(int) runs for a
     * subclass implementing ProfileUpdateListener or StatusBarStyle; the tint helpers below do
     * nothing while it is null.
     */
    private StatusBarTintManager statusBarHelper;
    /**
     * Both this and activity point to this activity once onCreate has run, and are null before
     * that.
     */
    protected Context mContext;

    protected Activity activity;

    /**
     * Set to the simple class name in onCreate and returned by getPage; subPage stays empty unless
     * a subclass fills it.
     */
    public String pageName = "";
    public String subPage = "";
    /**
     * prePage, preSubPage and pageSource are replaced in onResume whenever the clipboard scheme
     * manager reports a pending entry, and otherwise keep their last value.
     */
    public String prePage = "";
    public String preSubPage = "";
    public String pageSource = "";

    /**
     * Flipped by onAttachedToWindow and onDetachedFromWindow to track whether the window is
     * attached.
     */
    protected boolean attachedToWindow = false;


    /**
     * True routes resume and pause to the per-activity AppLog calls, false to the app-visit and
     * app-state calls; subclasses must set it before onResume runs.
     */
    protected boolean useSessionLog = true;

    /**
     * When false, onResume skips AccessLogger entirely and useSimpleLog has no effect.
     */
    protected boolean logEnabled = true;

    //whether use the simple basic log accessLog
    protected boolean useSimpleLog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        // Called on every activity creation before subclass code continues, so images loaded after
        // super.onCreate find the pipeline initialized.
        ImagePipelineInitializer.getInstance().initialize();
        pageName = getClass().getSimpleName();
        mContext = this;
        activity = this;

        // Pending schemes are held while the activity is being created; onResume dispatches them
        // and enables the manager again.
        PendingSchemeManager.getInstance().disable();
        WindowUtils.setupWindow(getWindow());
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        super.onDestroy();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        super.onResume();
        // Runs before the access log so the log uses the referrer values just taken from the
        // clipboard.
        refreshPageInfo();
        if (useSessionLog) {
            AppLog.onResumeActivity(this);
        } else {
            AppLog.onResumeAppVisit(this);
        }

        if (logEnabled) {
            if (useSimpleLog) {
                AccessLogger.logAccess(this, pageName, subPage, prePage, preSubPage);
            }
            else {
                AccessLogger.logAccessWithExtra(this, pageName, subPage, prePage, preSubPage, pageLogger);
            }
        }

        // Pending schemes are dispatched to this activity first and the manager is enabled
        // afterwards, undoing the disable in onCreate.
        PendingSchemeManager.getInstance().dispatchPending(this);
        PendingSchemeManager.getInstance().enable();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    @Override
    protected void onPause() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onPause");
        super.onPause();
        if (useSessionLog) {
            AppLog.onPauseActivity(this);
        } else {
            AppLog.onPauseAppState(this);
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onPause");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
    }

    @Override
    public void setContentView(int layoutResID) {

        // The login SDK setup runs on every setContentView(int) call, before the layout is
        // inflated.
        SapiAuth.initSilentShare(getApplicationContext());
        SapiAuth.initSapi(getApplicationContext());

        super.setContentView(layoutResID);
        // Must follow inflation because initStatusBar reads the first child of the content frame.
        initStatusBar();

        // The software layer is applied only when the status bar is not disabled and
        // isSoftwareLayerEnabled returns true.
        if (!isStatusBarDisabled() && isSoftwareLayerEnabled()) {
            getContentView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * The View overloads only apply the software-layer check; they skip initStatusBar and the
     * isStatusBarDisabled test, so status-bar setup happens only through the layout-id overload.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        if (isSoftwareLayerEnabled()) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (isSoftwareLayerEnabled()) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Defaults to the legacy-SDK feature flag; subclasses may override it to force or avoid
     * software rendering of the content.
     */
    protected boolean isSoftwareLayerEnabled() {
        return AppFeatureConfig.isLegacySdk();
    }

    /**
     * Takes effect only for StatusBarStyle activities after initStatusBar has created the helper;
     * a null view is ignored.
     */
    protected void setApplyTintViewSelf(View tintViewSelf) {
        if (this instanceof StatusBarStyle
                && statusBarHelper != null && tintViewSelf != null) {
            statusBarHelper.setApplyTintView(tintViewSelf);
        }
    }

    /**
     * Re-reads the background colour and light flag from the ProfileUpdateListener and reapplies
     * them; does nothing before initStatusBar has run or for other activities.
     */
    protected void applyStatusBarTint() {
        if (statusBarHelper != null
                && this instanceof ProfileUpdateListener) {
            ProfileUpdateListener styleConfig = (ProfileUpdateListener) this;
            statusBarHelper.setTintColor(getTintColor(styleConfig.getBackgroundColorRes()));
            statusBarHelper.applyTintMode(styleConfig.isLightBackground(), this);
        }
    }

    protected void initStatusBar() {
        // Below API 19 no status-bar handling happens and statusBarHelper stays null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // ProfileUpdateListener is checked first, so an activity implementing both interfaces gets
        // the tinted translucent setup.
        if (this instanceof ProfileUpdateListener) {
            View view = getContentView();
            if (view != null) {
                view.setFitsSystemWindows(true);
            }
            setTranslucentFlag(true);
            statusBarHelper = new StatusBarTintManager(this);
            ProfileUpdateListener styleConfig = (ProfileUpdateListener) this;
            statusBarHelper.setStatusBarTintEnabled(true);
            statusBarHelper.setTintColor(getTintColor(styleConfig.getBackgroundColorRes()));
            statusBarHelper.applyTintMode(styleConfig.isLightBackground(), this);
        } else if (this instanceof StatusBarStyle) {
            // This branch lets content draw behind the status bar and creates the helper without
            // setting any tint colour.
            StatusBarStyle styleConfig = (StatusBarStyle) this;
            // From Lollipop the bar is made transparent with layout-fullscreen flags; on KitKat
            // only the translucent-status flag is available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                window.getDecorView().setSystemUiVisibility(flag);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(winParams);
            }
            statusBarHelper = new StatusBarTintManager(this);
        }
    }

    /**
     * Returns the first child of the window's content frame, the view set by setContentView;
     * getChildAt yields null when nothing has been set yet.
     */
    protected View getContentView() {
        return ((FrameLayout) ((ViewGroup) getWindow().getDecorView()).findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Sets or clears only the translucent-status bit and leaves other window flags intact;
     * setAttributes is what makes the change take effect.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentFlag(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * A resId of 0 selects the default tint, and a missing resource is printed and falls back to
     * it too; for example getTintColor(0) returns the tint_normal_day colour.
     */
    private int getTintColor(int resId) {
        int tintColor;
        try {
            tintColor = resId != 0
                    ? getResources().getColor(resId)
                    : getResources().getColor(R.color.tint_normal_day);
        } catch (Resources.NotFoundException nfException) {
            nfException.printStackTrace();
            tintColor = getResources().getColor(R.color.tint_normal_day);
        }
        return tintColor;
    }

    /**
     * checkClipboard runs on each resume; only when canHandlePending is true are the three
     * referrer fields overwritten.
     */
    private void refreshPageInfo() {
        ClipboardSchemeManager clipboardManager = ClipboardSchemeManager.getInstance();
        clipboardManager.checkClipboard();
        if (clipboardManager.canHandlePending()) {
            prePage = clipboardManager.getPage();
            preSubPage = clipboardManager.getTag();
            pageSource = clipboardManager.getSource();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * These getters return the tracking fields as they stand, so calls before onCreate or onResume
     * see the empty defaults.
     */
    @Override
    public String getPage() {
        return pageName;
    }

    @Override
    public String getSubpage() {
        return subPage;
    }

    @Override
    public String getPrepage() {
        return prePage;
    }

    @Override
    public String getPresubpage() {
        return preSubPage;
    }

    @Override
    public String getSource() {
        return pageSource;
    }

    /**
     * Subclasses return true to stop setContentView(int) from applying the software layer;
     * status-bar setup itself still runs.
     */
    protected boolean isStatusBarDisabled() {
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
