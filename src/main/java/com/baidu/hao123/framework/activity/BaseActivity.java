/*
 * Abstract base screen that forwards its lifecycle and state-saving callbacks to an
 * ActivityLifecycleDispatcher before calling the platform implementation, so registered fragment
 * holders hear of each change ahead of the superclass. Setting the content view triggers a fixed
 * setup sequence: hardware acceleration, intent processing, reflection-based injection of
 * @InjectView fields, then the data, view and completion hooks, and optional text-size
 * registration. After onDestroy the dispatcher is dropped, so listener and title calls made later
 * do nothing.
 */
package com.baidu.hao123.framework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.utils.DeviceUtils;
import com.baidu.hao123.framework.manager.changetextsize.TextSizeManager;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.hao123.framework.widget.base.FragmentHolder;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import java.lang.reflect.Field;

/**
 * Activity基类
 * @see LoadingActivity
 */
@Instrumented
public abstract class BaseActivity extends AppCompatActivity implements ActivityHost {

    /**
     * Built with this activity as host during construction and set to null in onDestroy, which is
     * why every use checks for null.
     */
    private ActivityLifecycleDispatcher lifecycleDispatcher = new ActivityLifecycleDispatcher(this);

    /**
     * Public flag set at the very start of onDestroy, separate from the platform's isDestroyed().
     */
    public boolean destroyed = false;

    /**
     * Cannot be overridden; after onDestroy the holder is silently dropped.
     */
    @Override
    public final void addListener(FragmentHolder holder) {
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.addWidgetListener(holder);
        }
    }

    @Override
    public final void removeListener(FragmentHolder holder) {
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.removeWidgetListener(holder);
        }
    }

    /**
     * Forwards to holders and, when the title is new and non-empty, back to this activity's
     * onPageTitleChanged, since it is the dispatcher's host.
     */
    @Override
    public void setPageTitle(String title) {
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.setPageTitle(title);
        }
    }

    /**
     * enable hardware accelerated if it's supported
     */
    protected void enableHardwareAcceleration() {
        // Both conditions must hold; the window flag is set each time setupView runs, that is on
        // every setContentView call.
        if (shouldEnableHardwareAcceleration() && DeviceUtils.hasHoneycomb()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    /**
     * inject views by using InjectView annotation
     */
    protected void injectViews() {
        // The fields of the runtime class and of the screens it extends, so a screen that extends
        // another (OtherActivity of MineActivity) gets the views its parent declares.
        for (Class<?> type = getClass(); type != null && type != BaseActivity.class; type = type.getSuperclass()) {
            // The walk stops before BaseActivity, so fields of this class and the framework
            // classes above it are never scanned; the runtime class's fields are injected before
            // those of its superclasses.
            injectViews(type.getDeclaredFields());
        }
    }

    /**
     * One try wraps the whole loop, so a field that cannot be set (for example an
     * IllegalArgumentException when its type cannot hold the view) stops injection of that class's
     * remaining fields; the error is only printed.
     */
    private void injectViews(Field[] fields) {
        try {
            if (fields != null && fields.length > 0) {
                for (Field field : fields) {
                    if (field.isAnnotationPresent(InjectView.class)) {
                        InjectView inject = field.getAnnotation(InjectView.class);
                        int resId = inject.value();
                        // An id of 0 leaves the field untouched; a non-zero id with no matching
                        // view assigns null.
                        if (resId == 0) {
                            continue;
                        }
                        field.setAccessible(true);
                        field.set(this, this.findViewById(resId));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each overload lets the platform install the layout first so findViewById in setupView can
     * see the new views; calling setContentView again reruns the whole setup.
     */
    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        setupView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setupView();
    }

    /**
     * Fields are injected before onInitData and onInitViews so those hooks can use them, and
     * processIntent sees getIntent(), not an intent later passed to onNewIntent. Text-size
     * registration runs last and is undone in onDestroy only if shouldAdjustTextSize still returns
     * true.
     */
    private void setupView() {
        enableHardwareAcceleration();
        processIntent(getIntent());
        injectViews();
        onInitData();
        onInitViews();
        onSetupComplete();
        if (shouldAdjustTextSize()) {
            TextSizeManager.getInstance().register(this);
        }
    }

    /**
     * The dispatcher's onCreate does nothing, so holders get no create call; it runs before
     * super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.onCreate(savedInstanceState);
        }
        super.onCreate(savedInstanceState);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    protected void onSetupComplete() {

    }

    protected boolean shouldEnableHardwareAcceleration() {
        return true;
    }

    protected boolean shouldAdjustTextSize() {
        return false;
    }

    protected void onInitData() {

    }

    protected void onInitViews() {

    }

    /**
     * Holders hear onStart before super.onStart, and the dispatcher also registers this activity
     * and refreshes its title here.
     */
    @Override
    protected void onStart() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onStart");
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.onStart();
        }
        super.onStart();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onStart");
    }

    @Override
    protected void onRestart() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onRestart");
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.onRestart();
        }
        super.onRestart();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onRestart");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.onNewIntent(intent);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.onResume();
        }
        super.onResume();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    @Override
    protected void onPause() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onPause");
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.onPause();
        }
        super.onPause();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onPause");
    }

    @Override
    protected void onStop() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onStop");
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.onStop();
        }
        super.onStop();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onStop");
    }

    /**
     * destroyed is set first and the dispatcher is nulled after its last dispatch, so later
     * addListener or setPageTitle calls are no-ops; text-size unregistering mirrors the
     * registration done in setupView.
     */
    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        destroyed = true;
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.onDestroy();
        }
        lifecycleDispatcher = null;
        if (shouldAdjustTextSize()) {
            TextSizeManager.getInstance().unregister(this);
        }
        super.onDestroy();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    /**
     * Holders write their state into outState before the superclass saves the view hierarchy.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (lifecycleDispatcher != null) {
            lifecycleDispatcher.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Process the Intent, you can do extra initialization here
     */
    protected void processIntent(Intent intent) {

    }

    /**
     * Fixes the duration to Toast.LENGTH_SHORT; showWidgetMessage takes any duration.
     */
    protected void showMessage(int resId) {
        showWidgetMessage(resId, Toast.LENGTH_SHORT);
    }

    protected void showWidgetMessage(int resId, int duration) {
        ToastUtil.showResourceWithDuration(resId, duration);
    }

    /**
     * Reports the platform's state, independent of the destroyed field.
     */
    @Override
    public boolean isDestroyed() {
        return super.isDestroyed();
    }

    /**
     * Receives only titles the dispatcher has filtered to non-empty changes; subclasses override
     * this to react.
     */
    @Override
    public void onPageTitleChanged(String newTitle) {
        // no op
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
