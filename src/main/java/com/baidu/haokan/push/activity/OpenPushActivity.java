/*
 * Activity that shrinks its window to one transparent pixel in the top-left corner, reads a page
 * type from the launching intent, starts the push service when that type is 0, and finishes at
 * once. A fresh launch (onCreate) and a relaunch of a live instance (onNewIntent) both go through
 * handleIntent, and the Xray calls bracket the lifecycle methods for tracing.
 */
package com.baidu.haokan.push.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.haokan.push.PushManagerHolder;
import com.baidu.haokan.push.log.PushLog;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
public class OpenPushActivity extends Activity {

    /**
     * Last page_type read; it is only compared inside handleIntent.
     */
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        try {
            Window window = this.getWindow();
            // Pins the window to the top-left corner so the zero x and y offsets below count from
            // there; with a 1x1 size and alpha 0 the window covers one invisible pixel.
            window.setGravity(Gravity.LEFT | Gravity.TOP);
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            params.y = 0;
            params.height = 1;
            params.width = 1;
            params.alpha = 0f;
            window.setAttributes(params);
        } catch (Throwable e) {
            if (PushManagerHolder.isDebug())
                PushLog.info("OpenPushActivity e = " + e.toString());
        }
        handleIntent(getIntent());
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A missing extra yields 0, so an intent without page_type also starts the push service.
        mType = intent.getIntExtra("page_type", 0);
        if (PushManagerHolder.isDebug()) {
            PushLog.info("PushConfig OpenPushActivity handleIntent mType = " + mType);
        }
        if (mType == 0) {
            PushManagerHolder.getInstance().startPushService(this);
        }
        // Runs for every page type, so the activity never stays open after handling one intent.
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
