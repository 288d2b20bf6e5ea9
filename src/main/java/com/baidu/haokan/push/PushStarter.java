/*
 * Starts or restarts the push SDK from the options held by PushManagerHolder. start chooses
 * restartWork when PushRebinder already reports binding and startWork otherwise, then marks
 * binding true, so the first successful call starts the SDK and later calls restart it. Both paths
 * first enable the vendor proxies that are configured, then hand the application context to
 * PushManager.
 */
package com.baidu.haokan.push;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.haokan.push.hk.PushRebinder;
import com.baidu.haokan.push.log.PushLog;

public class PushStarter {
    public static void start(Context context) {
        if (PushManagerHolder.isDebug()) {
            PushLog.info("BdPushManager open");
        }
        PushManagerHolder.PushOptions options = PushManagerHolder.getInstance().getConfig();
        // An empty app key stops the call before any SDK work, even on the restart path, which
        // does not use the key.
        if (options == null || TextUtils.isEmpty(options.getAppKey())) {
            if (PushManagerHolder.isDebug()) {
                PushLog.info("BdPushManager open params is null!");
            }
            return ;
        }
        try {
            if (PushRebinder.getInstance().isBinding()) {
                restartWork(context,
                        options.isHuaweiEnabled(),
                        options.getXiaomiId(), options.getXiaomiKey(),
                        options.getMeizuId(), options.getMeizuKey(),
                        options.getOppoId(), options.getOppoKey(),
                        options.isVivoEnabled());
            } else {
                startWork(context, options.getAppKey(),
                        options.isHuaweiEnabled(),
                        options.getXiaomiId(), options.getXiaomiKey(),
                        options.getMeizuId(), options.getMeizuKey(),
                        options.getOppoId(), options.getOppoKey(),
                        options.isVivoEnabled());
            }
            // Reached only if the chosen call did not throw, so a failed first start leaves
            // binding false and the next start tries startWork again.
            PushRebinder.getInstance().setBinding(true);
        } catch (Throwable e) {
            if (PushManagerHolder.isDebug()) {
                PushLog.info("BdPushManager open e = " + e.toString());
            }
        }
    }

    /**
     * Each vendor is decided on its own: Huawei and Vivo follow their boolean flags, while Xiaomi,
     * Meizu and Oppo need both id and key non-empty. For example, an id with an empty key skips
     * that vendor.
     */
    public static void enableProxies(Context context, boolean enableHuawei,
                                      String xiaomiId, String xiaomiKey,
                                      String meizuId, String meizuKey,
                                      String oppoId, String oppoKey,
                                      boolean enableVivo) {
        if (enableHuawei) {
            PushManager.enableHuaweiProxy(context.getApplicationContext(), true);
        }
        if (!TextUtils.isEmpty(xiaomiId) && !TextUtils.isEmpty(xiaomiKey)) {
            PushManager.enableXiaomiProxy(context.getApplicationContext(), true, xiaomiId, xiaomiKey);
        }
        if (!TextUtils.isEmpty(meizuId) && !TextUtils.isEmpty(meizuKey)) {
            PushManager.enableMeizuProxy(context.getApplicationContext(), true, meizuId, meizuKey);
        }
        if (!TextUtils.isEmpty(oppoId) && !TextUtils.isEmpty(oppoKey)) {
            PushManager.enableOppoProxy(context.getApplicationContext(), true, oppoId, oppoKey);
        }
        if (enableVivo) {
            PushManager.enableVivoProxy(context.getApplicationContext(), true);
        }
    }

    public static void startWork(Context context, String appKey,
                                 boolean enableHuawei,
                                 String xiaomiId, String xiaomiKey,
                                 String meizuId, String meizuKey,
                                 String oppoId, String oppoKey,
                                 boolean enableVivo) throws Throwable {
        // A null context throws before any proxy is enabled, and start catches that exception.
        if (context == null) {
            throw new Exception("context is not null!");
        }
        enableProxies(context, enableHuawei, xiaomiId, xiaomiKey, meizuId, meizuKey, oppoId, oppoKey, enableVivo);
        PushManager.startWork(context.getApplicationContext(), 0, appKey);
    }

    public static void restartWork(Context context, boolean enableHuawei,
                                   String xiaomiId, String xiaomiKey,
                                   String meizuId, String meizuKey,
                                   String oppoId, String oppoKey,
                                   boolean enableVivo) throws Throwable{
        if (context == null) {
            throw new Exception("context is not null!");
        }
        enableProxies(context, enableHuawei, xiaomiId, xiaomiKey, meizuId, meizuKey, oppoId, oppoKey, enableVivo);
        // Unlike startWork, no app key is passed here, only the application context.
        PushManager.reStartWork(context.getApplicationContext());
    }
}
