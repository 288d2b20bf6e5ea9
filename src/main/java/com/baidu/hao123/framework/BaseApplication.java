/*
 * Application base that records its process name at attach time and initializes managers in every
 * process. It registers itself for app lifecycle callbacks only in the main process, recognized by
 * the process name equaling the package name. Subclasses supply crash reporting and the crash
 * message that CrashHandler reaches through getInstance, and may turn off the crash toast. Local
 * broadcast helpers send intents that stay inside this process.
 */
package com.baidu.hao123.framework;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.baidu.hao123.framework.manager.ActivityRegistry;
import com.baidu.hao123.framework.manager.ManagerInitializer;
import com.baidu.hao123.framework.utils.ProcessUtils;

public abstract class BaseApplication extends MultiDexApplication implements ActivityRegistry.AppLifecycleListener {
    protected static BaseApplication instance;
    protected String processName;
    public static BaseApplication getInstance() {
        return instance;
    }
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // This is read in attachBaseContext, which runs before onCreate, so the name is already
        // set when onCreate and subclass code run.
        processName = ProcessUtils.getProcessName(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Managers are initialized before the main-process check, so this runs in every process
        // the app starts.
        initManagers();
        // only in the main process
        if (TextUtils.equals(getPackageName(), ProcessUtils.getProcessName(this))){
            // Secondary processes skip this registration and so receive no lifecycle callbacks.
            ActivityRegistry.getInstance().register(this);
        }
    }
    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Receives the log id and the full crash text built by CrashHandler: key=value device lines
     * followed by the stack traces.
     */
    public abstract void reportCrash(String logId, String crashMessage);

    /**
     * Returning false makes CrashHandler skip its toast thread; the log is still collected and
     * reported.
     */
    protected boolean isCrashToastEnabled() {
        return true;
    }
    /**
     * A null or empty result makes CrashHandler show the app name followed by a generic message
     * instead.
     */
    public abstract String getCrashMessage();

    protected void exit() {
        ActivityRegistry.getInstance().exitApp();
    }

    private void initManagers() {
        ManagerInitializer.init();
    }

    /**
     * Delivery happens later, on the main thread, to receivers registered with
     * LocalBroadcastManager in this process.
     */
    public void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Matching receivers run on the calling thread before this returns.
     */
    public void sendLocalBroadcastSync(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
    }
}
