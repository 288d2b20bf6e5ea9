/*
 * Finishes login screens when a local broadcast with the action "action_refresh_login" arrives.
 * onCreate registers refreshReceiver through Application's local receiver methods and onDestroy
 * unregisters it, so each instance listens only while it exists. Subclasses inherit this, so one
 * broadcast closes every live login activity built on this class.
 */
package com.baidu.drama.app.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.baidu.drama.Application;
import com.baidu.drama.infrastructure.activity.BaseActivity;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
public class BaseLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        // Each instance registers its own refreshReceiver field, and the unregister in onDestroy
        // must name that same object.
        registerRefreshReceiver();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }


    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        super.onDestroy();
        unregisterRefreshReceiver();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    private void registerRefreshReceiver() {
        // The filter admits only this action. onReceive checks the action again before acting.
        Application.get().registerLocalReceiver(refreshReceiver, new IntentFilter(
                "action_refresh_login"));
    }

    private void unregisterRefreshReceiver() {
        Application.get().unregisterLocalReceiver(refreshReceiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }

    /**
     * 用于监听刷新登录界面广播
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("action_refresh_login".equals(intent.getAction())) {
                    // finish() dispatches to any subclass override. In LoginMainActivity this
                    // plays the exit animation rather than closing at once.
                    finish();
                }
            }
        }
    };

}
