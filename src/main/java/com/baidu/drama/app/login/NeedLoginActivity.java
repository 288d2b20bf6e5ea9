/*
 * Base for screens that need a logged-in user. onInitData launches the login flow through
 * LoginLauncher whenever UserEntity reports no login, and onActivityResult re-checks or closes
 * depending on the result for request 1001.
 */
package com.baidu.drama.app.login;

import android.app.Activity;
import android.content.Intent;

import com.baidu.drama.app.login.launcher.LoginLauncher;
import com.baidu.drama.infrastructure.activity.BaseActivity;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

/**
 * 需要登录才能观看的Activity的基类
 */

public class NeedLoginActivity extends BaseActivity {
    @Override
    protected void onInitData() {
        super.onInitData();
        // Subclasses that call super.onInitData() get this check first. A re-run after RESULT_OK
        // repeats it, so a user who is still logged out is sent to login again.
        if (!UserEntity.get().isLogin()) {
            LoginLauncher.launch(activity, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 1001, RESULT_OK re-runs onInitData, and any other result code closes the
        // activity.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                onInitData();
            } else {
                finish();
            }
        }
        // Called for every request code, including 1001, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
