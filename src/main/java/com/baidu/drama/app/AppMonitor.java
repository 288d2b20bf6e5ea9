/*
 * Tracks whether any activity of the app is between start and stop, and turns stay-time logging
 * and delayed tasks on when the app comes to the foreground and off when it leaves. initialize
 * builds the foreground listener once, then registers activity lifecycle callbacks and a broadcast
 * receiver on the Application. The started and stopped callbacks change a shared counter, and
 * updateForegroundState calls the listener only when the counter crosses zero. A separate flag
 * records whether the setup broadcast has arrived.
 */
package com.baidu.drama.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.baidu.drama.Application;
import com.baidu.searchbox.task.DelayTaskManager;

import common.log.StayTimeLogger;

/**
 * monitor application
 */
public class AppMonitor {
    /**
     * Activities started but not yet stopped; a value above zero means the app is in the
     * foreground.
     */
    private int activityCount = 0;
    private ForegroundListener foregroundListener;
    /**
     * Last state reported to the listener, so each change fires exactly one callback.
     */
    private boolean foreground;
    private boolean initialized;
    /**
     * Set to true by SwanAppSetupReceiver on the setup broadcast; nothing shown here sets it back
     * to false.
     */
    private boolean swanAppReady = false;

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class.
     */
    private static final class InstanceHolder {
        private static final AppMonitor instance = new AppMonitor();
    }

    private AppMonitor() {
    }

    public static AppMonitor getInstance() {
        return AppMonitor.InstanceHolder.instance;
    }

    /**
     * The Context's application context must be this app's Application subclass, or the cast in
     * registerCallbacks throws ClassCastException.
     */
    public void initialize(Context context) {
        if (this.initialized) {
            return;
        }

        foregroundListener = new ForegroundAdapter() {
            public void onForeground() {
                StayTimeLogger.getInstance(Application.getInstance()).start();
                DelayTaskManager.schedule(Application.getInstance(), 2000);
            }

            public void onBackground() {
                StayTimeLogger.getInstance(Application.getInstance()).stop();
                // Cancels what the delay manager queued, so delayed tasks run only while the app
                // stays in the foreground.
                DelayTaskManager.getInstance().cancel();
            }
        };
        // The listener is assigned before registration, so the first onActivityStarted already
        // finds it.
        registerCallbacks(context);
        this.initialized = true;
    }

    private void registerCallbacks(Context context) {
        SwanAppSetupReceiver swanAppSetupReceiver = new SwanAppSetupReceiver();

        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Android starts the next activity before stopping the previous one, so A→B goes
                // 1, 2, 1 and never reports background.
                AppMonitor.this.activityCount++;
                AppMonitor.this.updateForegroundState();
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                AppMonitor.this.activityCount--;
                AppMonitor.this.updateForegroundState();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.mv.drama.setup");
        Application.getInstance().registerReceiver(swanAppSetupReceiver, filter);
    }

    private void updateForegroundState() {
        // Example: counter 0→1 with foreground false fires onForeground; 1→0 with foreground true
        // fires onBackground; 1→2 fires nothing.
        if (this.activityCount > 0) {
            if (!this.foreground) {
                if (this.foregroundListener != null) {
                    this.foregroundListener.onForeground();
                }

                this.foreground = true;
            }
        } else if (this.foreground) {
            if (this.foregroundListener != null) {
                this.foregroundListener.onBackground();
            }

            this.foreground = false;
        }
    }


    public static class ForegroundAdapter implements ForegroundListener {
        @Override
        public void onForeground() {

        }

        @Override
        public void onBackground() {

        }
    }

    public interface ForegroundListener {
        public void onForeground();

        public void onBackground();
    }

    public boolean getSwanAppReady() {
        return swanAppReady;
    }

    public void setSwanAppReady(boolean ready) {
        this.swanAppReady = ready;
    }

    public class SwanAppSetupReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores a null intent and checks the action again, although the filter already
            // limits delivery to that action.
            if (intent != null && "com.baidu.mv.drama.setup".equals(intent.getAction())) {
                AppMonitor.getInstance().setSwanAppReady(true);
            }
        }
    }
}
