/*
 * A base fragment that joins its host activity's page-name broadcast and relays its own lifecycle
 * to attached widgets through a FragmentDelegate. onAttach registers it as a listener when the
 * activity is a FragmentHost, and onDetach unregisters it and drops the delegate, so every
 * forwarding method after that does nothing. The content view comes from a layout id or from
 * createContentView. Once the activity is created, initPage runs the subclass hooks in a fixed
 * order. The host activity offers key events here first, and a true return consumes them.
 */
package com.baidu.hao123.framework.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.widget.base.FragmentHolder;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import java.lang.reflect.Field;

@Instrumented
public abstract class BaseFragment extends Fragment implements FragmentListener {
    /**
     * Created with the instance and set to null in onDetach, which is why every use is
     * null-checked.
     */
    private FragmentDelegate delegate = new FragmentDelegate(this);
    /**
     * Set to the owning activity in onCreate and null before then.
     */
    protected Context mContext;

    @Override
    public final void addWidget(FragmentHolder holder) {
        if (delegate != null) {
            delegate.addWidget(holder);
        }
    }

    @Override
    public final void removeWidget(FragmentHolder holder) {
        if (delegate != null) {
            delegate.removeWidget(holder);
        }
    }

    @Override
    public final void dispatchPageName(String name) {
        if (delegate != null) {
            delegate.dispatchPageName(name);
        }
    }

    /**
     * Assigns each field of the runtime class that is annotated with InjectView and has a non-zero
     * id. The value is the view with that id under v, or null if none is found. getDeclaredFields
     * does not cover superclass fields, so those are not filled. If a field's type cannot hold the
     * view, the IllegalArgumentException is printed and the remaining fields are left unset,
     * because the catch is outside the loop.
     */
    protected void injectViews(View v) {
        try {
            Field[] fields = getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(InjectView.class)) {
                    InjectView anno = field.getAnnotation(InjectView.class);
                    int value = anno.value();
                    if (value != 0) {
                        field.setAccessible(true);
                        field.set(this, v.findViewById(value));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only FragmentHost activities get this fragment as a listener. Under any other activity
        // it never receives page names from the activity.
        if (activity != null && activity instanceof FragmentHost) {
            ((FragmentHost) activity).addListener(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onCreate");

        super.onCreate(savedInstanceState);
        mContext = getActivity();

        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onCreateView");

        // A non-zero layout id takes precedence, and createContentView is not called. The view is
        // inflated without attaching it to container, because the fragment framework adds it
        // itself.
        int resId = getContentLayoutId();
        if (resId != 0) {
            View inflated = inflater.inflate(resId, container, false);
            XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onCreateView");

            return inflated;
        }

        View view = createContentView(inflater, container, savedInstanceState);
        if (view != null) {
            XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onCreateView");

            return view;
        }

        // Reached only when the layout id is 0 and createContentView returned null.
        throw new IllegalStateException("you should override getContentResId or getContentView method");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView has already run at this point, so getView returns the inflated tree for
        // injection and onContentViewReady.
        initPage();
    }

    @Override
    public void onStart() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onStart");
        // Widgets get onStart and the current page name before the framework's own onStart runs.
        if (delegate != null) {
            delegate.onStart();
        }
        super.onStart();

        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onStart");
    }

    /**
     * Arguments are read first. Fields are injected before onContentViewReady, initView and
     * initListeners run, so those hooks can use the injected views.
     */
    private void initPage() {
        initArgs();
        injectViews(getView());
        onContentViewReady(getView());
        initView();
        initListeners();
    }

    @Override
    public void onResume() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onResume");
        if (delegate != null) {
            delegate.onResume();
        }
        super.onResume();

        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onResume");
    }

    @Override
    public void onPause() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onPause");

        if (delegate != null) {
            delegate.onPause();
        }
        super.onPause();

        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onPause");
    }

    @Override
    public void onStop() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onStop");

        if (delegate != null) {
            delegate.onStop();
        }
        super.onStop();

        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onStop");
    }

    @Override
    public void onDestroy() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onDestroy");

        if (delegate != null) {
            delegate.onDestroy();
        }
        super.onDestroy();

        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onDestroy");
    }

    @Override
    public void onDetach() {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onDetach");
        super.onDetach();
        // The fragment is removed from the host's listeners. The delegate is then dropped, so
        // later forwarding calls reach no widgets.
        if (getActivity() != null && getActivity() instanceof FragmentHost) {
            ((FragmentHost) getActivity()).removeListener(this);
        }
        delegate = null;

        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onDetach");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Widgets restore their own state before the framework restores the view hierarchy's
        // state.
        if (delegate != null) {
            delegate.onRestoreInstanceState(savedInstanceState);
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (delegate != null) {
            // Widgets write into outState before the framework saves the fragment's own state.
            delegate.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    protected void initListeners() {

    }

    protected void initView() {

    }

    /**
     * 0 means no layout, so onCreateView falls back to createContentView.
     */
    protected int getContentLayoutId() {
        return 0;
    }

    protected void initArgs() {

    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        return null;
    }

    protected void onContentViewReady(View view) {

    }

    @Override
    public void onPageNameChanged(@NonNull String pageName) {

    }

    /**
     * BaseFragmentActivity 将接收的到按键处理交给 Fragment 处理,
     * 这里提供按键处理扩展,
     * FragmentActivity 不会处理，不直传给 Activity 处理,
     *
     * @param keyCode 按下的按键标识
     * @param event 按键事件
     * @return true 消耗了该事件， false 有 FragmentActivity 处理
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // By default the key is not consumed, so the activity continues with its default handling.
        return false;
    }

    /**
     * BaseFragmentActivity 将接收的到按键处理交给 Fragment 处理,
     * 这里提供按键处理扩展,
     * FragmentActivity 不会处理，不直传给 Activity 处理,
     *
     * @param keyCode 弹起的按键标识
     * @param event 按键事件
     * @return true 消耗了该事件， false 有 FragmentActivity 处理
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // By default the key is not consumed, so the activity continues with its default handling.
        return false;
    }
}
