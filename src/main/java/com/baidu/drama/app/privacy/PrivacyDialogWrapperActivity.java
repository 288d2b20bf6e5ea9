/*
 * Hosts a PrivacyDialog: the activity shows the dialog on creation and keeps it from being
 * dismissed with the back key. On resume it checks the clipboard through ClipboardSchemeManager
 * and clears the back-to-source value. On destroy it either lets ClipboardSchemeManager handle
 * pending clipboard work or discards it, depending on whether privacy has been agreed. Each
 * lifecycle method is wrapped in a matching pair of Xray enter and exit trace calls.
 */
package com.baidu.drama.app.privacy;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.drama.app.backtocome.BackToSourceManager;
import com.baidu.drama.infrastructure.utils.ClipboardSchemeManager;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

/**
 * 包装PrivacyDialog的activity
 * <ul>
 * <li> 拦截back按键</li>
 * <li> 设置窗口的进出动画无效果</li>
 * </ul>
 *
 */
@Instrumented
public final class PrivacyDialogWrapperActivity extends AppCompatActivity {
    private PrivacyDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        // A new dialog is created and shown on every onCreate, with this activity as its context.
        dialog = new PrivacyDialog(this);
        if (dialog != null) {
            dialog.show();
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        super.onResume();
        // Runs on every resume, including a return from another app, before the source is cleared.
        ClipboardSchemeManager.getInstance().checkClipboard();
        // Resets the back-to-source value to an empty string each time this activity comes to the
        // front.
        BackToSourceManager.getInstance().setSource("");
        // Zero for both resources means no window transition animation. It is repeated in onPause
        // so that leaving is not animated either.
        overridePendingTransition(0, 0);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    @Override
    protected void onPause() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onPause");
        super.onPause();
        overridePendingTransition(0, 0);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onPause");
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        super.onDestroy();
        // Pending clipboard work is acted on only after the user has agreed to privacy; otherwise
        // it is discarded so it cannot run later.
        if (PrivacyHelper.Companion.getInstance().isPrivacyAgreed()) {
            ClipboardSchemeManager.getInstance().handlePending(this);
        } else {
            ClipboardSchemeManager.getInstance().clearPending();
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        XrayTraceInstrument.enterOnKeyDown(this, i, keyEvent);
        // 返回键被消费，其余按键不处理
        boolean handled = i == KeyEvent.KEYCODE_BACK;
        XrayTraceInstrument.exitOnKeyDown();
        return handled;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
