/*
 * Hosts the push guide dialog on its own Activity screen and closes itself once the dialog is
 * gone. onCreate fills the dialog from PushGuideConfig, shows it and logs a display event. Each
 * onResume, including the first one right after onCreate, checks whether notifications are now
 * enabled; if so it cancels the dialog, which finishes this activity because the dialog's context
 * is this activity, and shows a success toast. After a subscribe click it logs the current
 * permission state as 1 or 0.
 */
package com.baidu.drama.app.push.dialog;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.baidu.drama.app.applog.LogEventBuilder;
import com.baidu.drama.app.push.callback.PushDialogChecker;
import com.baidu.drama.app.push.config.PushGuideConfig;
import com.baidu.drama.infrastructure.activity.BaseActivity;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import common.log.LogParams;

/**
 * 显示推送弹窗的Activity
 */
@Instrumented
public class PushDialogActivity extends BaseActivity {

    private PushDialog pushDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        // The dialog is given this activity as context, which makes its cancel() finish this
        // screen and its click logs use this activity as the page info.
        pushDialog = new PushDialog(this);
        pushDialog.setTitle(PushGuideConfig.getPopTitle())
                    .setDescribe(PushGuideConfig.getPopContent())
                    .setButtonText(PushGuideConfig.getPopButtonText())
                    .setNoticeText(PushGuideConfig.getPopTips())
                    .show();
        pageName = "";
        // 弹窗显示 ubc埋点
        LogEventBuilder.create(this)
                .asDisplay()
                .withValue("drama_follow_pop")
                .send("1207");
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    @Override
    protected void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        super.onResume();
        // 判断推送权限是否开启成功 ?
        if (PushDialogChecker.isNotificationEnabled(mContext)) {
            pushDialog.cancel();
            // 推送权限开启成功提示
            if (!TextUtils.isEmpty(PushGuideConfig.getSuccessToast())) {
                ToastUtil.showText(PushGuideConfig.getSuccessToast());
            } else {
                ToastUtil.showResource(R.string.push_is_enabled);
            }

        }

        // Whenever the dialog has been cancelled, this screen has nothing left to show and is
        // finished.
        if (!pushDialog.isShowing()) {
            this.finish();
        }

        // Example: the user taps subscribe, enables notifications in settings and returns; this
        // logs push status "1", while returning without enabling logs "0".
        if (PushDialog.subscribeClicked) {
            // ubc
            LogEventBuilder.create(this)
                    .asNotice()
                    .withValue("open_status")
                    .withExtra(LogParams.create()
                            .withPushStatus(String.valueOf(NotificationManagerCompat.from(this)
                                    .areNotificationsEnabled() ? 1 : 0))
                            .withItemType("drama_follow_pop"))
                    .send("1283");
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        super.onDestroy();
        // Cancels a dialog still open when the activity is destroyed and drops the reference.
        if (pushDialog != null) {
            pushDialog.cancel();
            pushDialog = null;
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }
}
