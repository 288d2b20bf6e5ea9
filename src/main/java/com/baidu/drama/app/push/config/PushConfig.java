/*
 * Sets up the push service. registerPush builds the push options, initializes the push manager and
 * starts its service; startPush and init decide when that runs. Both paths stamp the static
 * lastInitTime, so a registration by either one makes init skip for the next hour. init hands the
 * work to TaskExecutor and registers only for one fixed package name.
 */
package com.baidu.drama.app.push.config;

import android.content.Context;

import com.baidu.haokan.push.PushManagerHolder;
import com.baidu.hao123.framework.utils.LogUtils;
import common.network.CommonParams;
import common.task.Task;
import common.task.TaskExecutor;

public class PushConfig {
    private static PushConfig instance;
    private static long lastInitTime;
    public int type = 0;
    private boolean enabled = true;

    private PushConfig() {
    }

    public static PushConfig getInstance() {
        if (instance == null) {
            synchronized (PushConfig.class) {
                instance = new PushConfig();
            }
        }
        return instance;
    }

    public final void registerPush(Context context) {
        if (context == null) {
            return;
        }

        // The options must reach init before startPushService is called. An exception from either
        // call is printed, and the method returns without retrying.
        try {
            PushManagerHolder.PushOptions options = new PushManagerHolder.PushOptions(10003)
                    .setDebug(false)
                    .setAppKey("YOUR_PUSH_API_KEY")
                    .setHuaweiEnabled(true)
                    .setXiaomi("YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY")
                    .setMeizu("YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY")
                    .setOppo("YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET")
                    .setVivoEnabled(true)
                    .setLifecycleEnabled(false);
            options.setNewService(true);
            PushManagerHolder.getInstance().init(context, options);
            PushManagerHolder.getInstance().startPushService(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startPush(Context context) {
        if (enabled) {
            // Stamping the time here makes an init call within the following hour skip
            // registration.
            lastInitTime = System.currentTimeMillis();
            enabled = true;
            registerPush(context);
        }
    }

    public void init(final Context context) {
        if (enabled) {
            long currentTime = System.currentTimeMillis();
            // at most once per hour
            if (lastInitTime == 0 || Math.abs(currentTime - lastInitTime) >= 1 * 60 * 60 * 1000) {
                // The stamp is set before the task is queued, so a second init that arrives before
                // the task runs is already throttled.
                lastInitTime = currentTime;
                Task task = new Task() {
                    @Override
                    public void run() {
                        try {
                            String proName = CommonParams.getAppPackageName(context);
                            LogUtils.info("PushConfig", "proName = " + proName);
                            // Any other package name skips registration silently. Errors from the
                            // lookup or the registration are only logged.
                            if ("com.baidu.mv.drama".equals(proName)) {
                                PushConfig.getInstance().registerPush(context);
                            }
                        } catch (Throwable e) {
                            LogUtils.error("PushConfig", e.toString());
                        }
                    }
                };

                TaskExecutor.getInstance().execute(task, "initPushServer");
            }
        }
    }
}
