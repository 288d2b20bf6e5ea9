/*
 * Sets up each process as the app starts. attachBaseContext publishes the instance as early as
 * possible, and onCreate publishes it again before the framework's own onCreate. The network
 * environment, client and api config are then installed before the startup tasks, which run sorted
 * by priority. Only the main process goes on to read the self-check status and start the image,
 * monitor, preload, comment and player services. The static instance and the lazily made main
 * handler are shared by the whole process.
 */
package com.baidu.drama;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baidu.drama.app.AppMonitor;
import com.baidu.drama.app.api.ApiConfig;
import com.baidu.drama.app.applog.AppLog;
import com.baidu.drama.app.backtocome.BackToSourceManager;
import com.baidu.drama.app.comment.CommentBridge;
import com.baidu.drama.app.detail.player.VideoManager;
import com.baidu.drama.app.startup.StartupTask;
import com.baidu.drama.app.startup.tasks.AppInBackTask;
import com.baidu.drama.app.startup.tasks.LogUtilTask;
import com.baidu.drama.app.startup.tasks.PushTask;
import com.baidu.drama.app.startup.tasks.StatTask;
import com.baidu.drama.app.startup.tasks.UserEntityTask;
import com.baidu.drama.app.swan.preload.PreloadInitializer;
import com.baidu.drama.config.checker.ReportStore;
import com.baidu.drama.infrastructure.image.DraweeImageLoader;
import com.baidu.drama.infrastructure.image.ImagePipelineInitializer;
import com.baidu.drama.infrastructure.receiver.ConnectivityMonitor;
import com.baidu.hao123.framework.BaseApplication;
import com.baidu.hao123.framework.utils.LogUtils;
import com.baidu.hao123.framework.utils.ProcessUtils;

import common.network.AppNetworkClient;
import common.network.NetworkClient;
import common.network.NetworkEnv;
import common.network.mvideo.ApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The app's application: holds the process-wide instance and main handler. At start it sets up
 * the network client and the api environment and runs the startup tasks in every process, then
 * the image pipeline and the monitors of the main process.
 */
public class Application extends BaseApplication {
    private static final String TAG = "Application";

    /**
     * Set in attachBaseContext and again in onCreate, so it is non-null from before onCreate on.
     */
    private static Application sInstance;
    /**
     * Made on first use, bound to the main looper whichever thread asks.
     */
    private static Handler sMainHandler;

    /**
     * Outcome of the last package self-check (ReportStore.REPORT_STATUS_*), read at start.
     */
    public int checkerStatus = ReportStore.REPORT_STATUS_EMPTY;
    /**
     * How this launch entered the app: "2" cold start ad, "3" third party scheme, "5" push.
     */
    public String launchSource = "";
    /**
     * Set once the non-Wi-Fi play hint was shown; the home page clears it when it is destroyed.
     */
    private boolean noWifiHintShown = false;
    private AppFeatureConfig featureConfig;

    public static Application getInstance() {
        return sInstance;
    }

    public static Application get() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance;
    }

    public static Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        sInstance = this;
        // The inherited instance field is kept in step with sInstance.
        instance = this;
    }

    @Override
    public void onCreate() {
        // Set again before super.onCreate so code run there already sees this instance.
        sInstance = this;
        instance = this;
        super.onCreate();
        featureConfig = new AppFeatureConfig(this);
        // The network setup is in place before runStartupTasks runs.
        NetworkEnv.getInstance().setContext(this);
        NetworkClient.setInstance(new AppNetworkClient(this));
        ApiClient.init(new ApiConfig());
        runStartupTasks();
        // Other processes stop after the startup tasks; everything below runs in the main process
        // only.
        if (isMainProcess()) {
            checkerStatus = ReportStore.readReportStatus(this);
            ImagePipelineInitializer.getInstance().initialize();
            AppMonitor.getInstance().initialize(this);
            ConnectivityMonitor.getInstance().register();
            BackToSourceManager.getInstance().init();
            PreloadInitializer.init(this);
            CommentBridge.register();
            VideoManager.getInstance().install();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Every trim level is passed on to the image loader.
        DraweeImageLoader.trimMemory(level);
    }

    /**
     * Higher priority first; a failing task is logged and does not stop the others.
     */
    private void runStartupTasks() {
        List<StartupTask> tasks = new ArrayList<>();
        tasks.add(new AppInBackTask());
        tasks.add(new UserEntityTask());
        tasks.add(new PushTask());
        tasks.add(new LogUtilTask());
        tasks.add(new StatTask());
        Collections.sort(tasks, new Comparator<StartupTask>() {
            @Override
            public int compare(StartupTask a, StartupTask b) {
                // Descending order, e.g. priorities 10 and 5 compare as 5 − 10 = −5, so 10 runs
                // first; the sort is stable, so equal priorities keep the order they were added
                // in.
                return b.getPriority() - a.getPriority();
            }
        });
        for (StartupTask task : tasks) {
            try {
                task.execute();
            } catch (Exception e) {
                // Only Exception is caught; an Error still propagates and ends the loop.
                LogUtils.error(TAG, "startup task " + task.getName() + " failed: " + e);
            }
        }
    }

    public boolean isMainProcess() {
        // Uses the inherited process name and asks ProcessUtils only when that is null or empty.
        String name = processName;
        if (TextUtils.isEmpty(name)) {
            name = ProcessUtils.getProcessName(this);
        }
        // Main means named exactly as the package, e.g. a process whose name adds a ":push" suffix
        // returns false.
        return TextUtils.equals(getPackageName(), name);
    }

    public AppFeatureConfig getFeatureConfig() {
        // Covers calls made before onCreate created it.
        if (featureConfig == null) {
            featureConfig = new AppFeatureConfig(this);
        }
        return featureConfig;
    }

    public boolean isNoWifiHintShown() {
        return noWifiHintShown;
    }

    public void setNoWifiHintShown(boolean noWifiHintShown) {
        this.noWifiHintShown = noWifiHintShown;
    }

    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Local broadcasts stay within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void reportCrash(String logId, String crashMessage) {
        AppLog.sendCrash(logId, crashMessage);
    }

    /**
     * Empty: the crash toast falls back to the app name with the default text.
     */
    @Override
    public String getCrashMessage() {
        return "";
    }
}
