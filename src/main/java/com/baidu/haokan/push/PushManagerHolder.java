/*
 * Holds one process-wide push configuration and starts the push service from it. init stores the
 * first PushOptions, sets the SDK debug flag and, unless disabled, registers activity callbacks.
 * startPushService must come after init, because it does nothing while config is null. Starting
 * first tries a service class loaded by name through reflection and, if that fails, falls back to
 * PushStarter on a new thread. checkAndBind runs on activity creation and destruction and uses
 * PushRebinder's state to rebind, or to restart the service at most once an hour.
 */
package com.baidu.haokan.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.baidu.android.pushservice.PushSettings;
import com.baidu.haokan.push.hk.PushRebinder;
import com.baidu.haokan.push.log.PushLog;

import java.lang.reflect.Method;

public class PushManagerHolder {

    private static PushManagerHolder instance = null;

    /**
     * Set only by the first successful init and never replaced; while it is null, isDebug is false
     * and startPushService returns without doing anything.
     */
    private PushOptions config;
    /**
     * Wall-clock milliseconds of the last startPushService call, stamped whether or not the start
     * succeeded; zero until the first call, which checkAndBind treats as overdue.
     */
    private long lastCheckTime;

    private PushManagerHolder() {

    }

    /**
     * The unlocked test skips the lock once the instance exists, and the second test inside the
     * lock stops two racing threads from each constructing one.
     */
    public static PushManagerHolder getInstance() {
        if (instance == null) {
            synchronized (PushManagerHolder.class) {
                if (instance == null) {
                    instance = new PushManagerHolder();
                }
            }
        }
        return instance;
    }

    public static boolean isDebug() {
        if (instance != null && instance.config != null) {
            return instance.config.isDebug();
        }
        return false;
    }

    public void init(Context context, PushOptions options) {
        // isDebug depends on config, so a null argument on the first init returns silently; only
        // after options are stored can debug mode turn it into an exception.
        if (context == null || options == null) {
            if (isDebug()) {
                throw new RuntimeException("init failed : context is null or params is null!");
            }
            return;
        }
        // Later calls are ignored, so options cannot be changed and callbacks are registered at
        // most once.
        if (config != null) {
            return;
        }
        config = options;
        PushSettings.enableDebugMode(config.isDebug());
        if (config.isLifecycleEnabled()) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
        }
    }

    public PushOptions getConfig() {
        return config;
    }

    public int getInterval() {
        // The fallback of 10 keeps the interval passed to the service above zero and matches
        // PushOptions.getInterval's own default.
        if (config == null) return 10; // 默认大于0
        return config.getInterval();
    }

    public void startPushService(final Context context) {
        if (context == null || config == null) {
            if (isDebug()) {
                throw new RuntimeException("context is null or params not inited!");
            }
            return;
        }
        final Context appContext = context.getApplicationContext();
        // Stamped before the attempt, so a failed start still holds off checkAndBind's next
        // restart for an hour.
        lastCheckTime = System.currentTimeMillis();
        String pushServiceClazz = "com.baidu.haokan.push.service.OpenPushService";
        if (config.isNewService()) {
            pushServiceClazz = "com.baidu.haokan.push.service.x.XOpenPushService";
        }
        try {
            Class<?> pushService = Class.forName(pushServiceClazz);
            Method startMethod = pushService.getMethod("startPushService", Context.class, int.class);
            // The method is static, so the receiver is null; it gets the application context and
            // getInterval(), for example 10 when the options kept the default.
            startMethod.invoke(null, appContext, getInterval());
        } catch (Throwable e) {
            if (isDebug()) {
                throw new RuntimeException("not support! e = " + e.toString());
            }
            // Any Throwable reaches this point, including a missing class or method or an
            // exception from the invoked method. Outside debug mode, PushStarter.start then runs
            // on a separate thread.
            new Thread() {
                @Override
                public void run() {
                    PushStarter.start(appContext);
                }
            }.start();
        }

    }

    public void checkAndBind(Context context) {
        // Nothing happens unless PushRebinder reports binding, which PushStarter.start sets after
        // a start call that does not throw.
        if (!PushRebinder.getInstance().isBinding()) {
            return;
        }
        int status = PushRebinder.getInstance().getBindStatus();
        if (isDebug()) {
            PushLog.info("HKPush checkAndBind bindStatus = " + status);
        }
        // Status 1 triggers a rebind, and status 2 restarts the service only when it was never
        // started or at least 3,600,000 ms have passed; any other status does nothing.
        if (status == 1) {
            PushRebinder.getInstance().startRebind(context);
        } else if (status == 2) {
            long ts = System.currentTimeMillis();
            // Math.abs also lets a clock moved back by an hour or more trigger a restart. Example:
            // a check 59 minutes ago gives 3,540,000 ms, which is below the limit, so there is no
            // restart.
            if (this.lastCheckTime == 0 || Math.abs(ts - this.lastCheckTime) >= 60 * 60 * 1000) {
                startPushService(context);
            }
        }
    }

    /**
     * Only creation and destruction trigger a check; the other callbacks are left empty.
     */
    private static class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            PushManagerHolder.getInstance().checkAndBind(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            PushManagerHolder.getInstance().checkAndBind(activity);
        }
    }

    /**
     * Settings whose setters each return this, so they can be chained before the object goes to
     * init; vendor credentials are set as id/key pairs.
     */
    public static class PushOptions {
        private boolean debug;
        private boolean lifecycleEnabled = true;
        private boolean newService = false;

        private int interval; // 拉活间隔 默认10
        private String appKey;
        private boolean huaweiEnabled;
        private String xiaomiId;
        private String xiaomiKey;
        private String meizuId;
        private String meizuKey;
        private String oppoId;
        private String oppoKey;
        private boolean vivoEnabled;

        public PushOptions(int interval) {
            setInterval(interval);
        }

        public boolean isDebug() {
            return debug;
        }

        public PushOptions setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public boolean isLifecycleEnabled() {
            return lifecycleEnabled;
        }

        public PushOptions setLifecycleEnabled(boolean lifecycleEnabled) {
            this.lifecycleEnabled = lifecycleEnabled;
            return this;
        }

        public boolean isNewService() {
            return newService;
        }

        public PushOptions setNewService(boolean newService) {
            this.newService = newService;
            return this;
        }

        public int getInterval() {
            // Zero, including the value from new PushOptions(0), is replaced by 10 and stored
            // back; negative values are returned unchanged.
            if (interval == 0) {
                interval = 10;
            }
            return interval;
        }

        public PushOptions setInterval(int interval) {
            this.interval = interval;
            return this;
        }

        public String getAppKey() {
            return appKey;
        }

        public PushOptions setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public boolean isHuaweiEnabled() {
            return huaweiEnabled;
        }

        public PushOptions setHuaweiEnabled(boolean huaweiEnabled) {
            this.huaweiEnabled = huaweiEnabled;
            return this;
        }

        public String getXiaomiId() {
            return xiaomiId;
        }

        public PushOptions setXiaomi(String xiaomiId, String xiaomiKey) {
            this.xiaomiId = xiaomiId;
            this.xiaomiKey = xiaomiKey;
            return this;
        }

        public String getXiaomiKey() {
            return xiaomiKey;
        }

        public String getMeizuId() {
            return meizuId;
        }

        public PushOptions setMeizu(String meizuId, String meizuKey) {
            this.meizuId = meizuId;
            this.meizuKey = meizuKey;
            return this;
        }

        public String getMeizuKey() {
            return meizuKey;
        }

        public String getOppoId() {
            return oppoId;
        }

        public PushOptions setOppo(String oppoId, String oppoKey) {
            this.oppoId = oppoId;
            this.oppoKey = oppoKey;
            return this;
        }

        public String getOppoKey() {
            return oppoKey;
        }

        public boolean isVivoEnabled() {
            return vivoEnabled;
        }

        public PushOptions setVivoEnabled(boolean vivoEnabled) {
            this.vivoEnabled = vivoEnabled;
            return this;
        }

    }

}
