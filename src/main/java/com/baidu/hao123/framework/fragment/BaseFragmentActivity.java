/*
 * A base activity that serves as a FragmentHost. It keeps listening fragments in an
 * ActivityDelegate, forwards page names to them, and stays registered with ActivityRegistry from
 * onStart to onDestroy. Every setContentView overload runs initPage right after the view is set,
 * so handleIntent, view injection and the init hooks all see a populated content tree. Key presses
 * go first to the topmost BaseFragment and fall back to default handling when it returns false.
 * Overridable flags control hardware acceleration, TextSizeManager registration and back-key
 * blocking.
 */
package com.baidu.hao123.framework.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.utils.DeviceUtils;
import com.baidu.hao123.framework.manager.changetextsize.TextSizeManager;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import java.lang.reflect.Field;

@Instrumented
public abstract class BaseFragmentActivity extends AppCompatActivity implements FragmentHost {
    /**
     * Set to null in onDestroy. After that, the listener and dispatch methods do nothing.
     */
    protected ActivityDelegate delegate = new ActivityDelegate(this);

    @Override
    public final void addListener(FragmentListener l) {
        if (delegate != null) {
            delegate.addListener(l);
        }
    }

    @Override
    public final void removeListener(FragmentListener l) {
        if (delegate != null) {
            delegate.removeListener(l);
        }
    }

    @Override
    public void dispatchPageName(String name) {
        if (delegate != null) {
            delegate.dispatchPageName(name);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void enableHardwareAccelerated() {
        // The window flag is set only when the subclass allows it and DeviceUtils reports
        // Honeycomb support.
        if (isHardwareAccelerationAllowed() && DeviceUtils.hasHoneycomb()) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    /**
     * Works like the fragment version, but looks views up in the activity's content. Only fields
     * declared on the runtime class are filled, and an assignment failure stops injection of the
     * remaining fields.
     */
    protected void injectViews() {
        try {
            Field[] fields = getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(InjectView.class)) {
                    InjectView anno = field.getAnnotation(InjectView.class);
                    int value = anno.value();
                    if (value != 0) {
                        field.setAccessible(true);
                        field.set(this, findViewById(value));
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
     * Each overload runs initPage after super. Calling setContentView again repeats the whole
     * sequence, including the intent handling and the TextSizeManager registration.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        initPage();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initPage();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initPage();
    }

    /**
     * The intent is handled before views are injected, and views are injected before initData,
     * initView and initListeners run.
     */
    private void initPage() {
        enableHardwareAccelerated();
        handleIntent(getIntent());
        injectViews();
        initData();
        initView();
        initListeners();
        if (usesTextSizeManager()) {
            TextSizeManager.getInstance().register(this);
        }
    }

    @Override
    protected void onStart() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onStart");
        if (delegate != null) {
            delegate.onStart();
        }
        super.onStart();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onStart");
    }

    @Override
    protected void onPause() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onPause");
        if (delegate != null) {
            delegate.onPause();
        }
        super.onPause();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onPause");
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        if (delegate != null) {
            delegate.onDestroy();
        }
        // Fragments that detach during super.onDestroy below find the delegate null, so their
        // removeListener calls do nothing.
        delegate = null;

        // Matches the registration done in initPage under the same flag.
        if (usesTextSizeManager()) {
            TextSizeManager.getInstance().unregister(this);
        }
        super.onDestroy();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        XrayTraceInstrument.enterOnKeyDown(this, keyCode, event);
        // The top fragment gets the key first. A true result skips onKeyDownDefault entirely.
        if (dispatchFragmentKeyDown(keyCode, event)) {
            XrayTraceInstrument.exitOnKeyDown();
            return true;
        }
        boolean handled = onKeyDownDefault(keyCode, event);
        XrayTraceInstrument.exitOnKeyDown();
        return handled;
    }

    protected boolean dispatchFragmentKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getTopFragment();
        if (fragment != null && fragment instanceof BaseFragment) {
            return ((BaseFragment) fragment).onKeyDown(keyCode, event);
        }
        return false;
    }

    protected boolean onKeyDownDefault(int keyCode, KeyEvent event) {
        // With back blocked, the back key returns false without reaching the superclass handler.
        // Other keys are unaffected.
        if (isBackKeyBlocked() && keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same precedence as onKeyDown: the fragment first, then onKeyUpDefault.
        if (dispatchFragmentKeyUp(keyCode, event)) {
            return true;
        }
        return onKeyUpDefault(keyCode, event);
    }

    protected boolean dispatchFragmentKeyUp(int keyCode, KeyEvent event) {
        Fragment fragment = getTopFragment();
        if (fragment != null && fragment instanceof BaseFragment) {
            return ((BaseFragment) fragment).onKeyUp(keyCode, event);
        }
        return false;
    }

    protected boolean onKeyUpDefault(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPageNameChanged(String pageName) {

    }

    protected void handleIntent(Intent intent) {

    }

    @Override
    public Fragment getTopFragment() {
        // Returns the last non-null entry in the support fragment manager's list, which this code
        // treats as the topmost fragment. Returns null when the list is null, empty or holds only
        // nulls.
        Fragment fragment;
        final FragmentManager fm = getSupportFragmentManager();
        if (fm.getFragments() == null || fm.getFragments().size() <= 0) {
            return null;
        }
        for (int i = fm.getFragments().size() - 1; i >= 0; i--) {
            fragment = fm.getFragments().get(i);
            if (fragment != null) {
                return fragment;
            }
        }
        return null;
    }

    protected void initListeners() {

    }

    protected void initData() {

    }

    protected void initView() {

    }

    protected boolean isHardwareAccelerationAllowed() {
        return true;
    }

    protected boolean usesTextSizeManager() {
        return false;
    }

    /**
     * false by default, so the back key goes to the superclass handler.
     */
    protected boolean isBackKeyBlocked() {
        return false;
    }

    /**
     * Shows a short toast for a string resource through ToastUtil.
     */
    protected void showToast(final int resId) {
        showToastWithDuration(resId, Toast.LENGTH_SHORT);
    }

    protected void showToastWithDuration(final int resId, final int duration) {
        ToastUtil.showResourceWithDuration(resId, duration);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);

        super.onWindowFocusChanged(hasFocus);

        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }

}
