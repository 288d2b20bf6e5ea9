package com.baidu.drama.app.launch;

import android.content.Context;

import com.baidu.drama.app.applog.AppLogHelper;
import com.baidu.drama.app.callback.ConfigLoader;
import com.baidu.drama.config.checker.SelfCheckerService;

/**
 * What the first home page of a process finishes or starts once the launch is over: the launch
 * flow that the splash began ends when the home is created; when the home is set up, the package
 * self-check starts, the config cached by the last run is applied and the server's config fetched.
 */
public class HomeLaunchManager {

    private static final HomeLaunchManager instance = new HomeLaunchManager();

    private boolean launchReported = false;
    /** The application the home was last set up in: once per process. */
    private Context setUpIn;

    private HomeLaunchManager() {
    }

    public static HomeLaunchManager getInstance() {
        return instance;
    }

    public void onHomeCreate() {
        if (launchReported) {
            return;
        }
        launchReported = true;
        AppLogHelper.Companion.onSplashEnd(true);
    }

    public void onHomeInit(Context context) {
        Context app = context.getApplicationContext();
        if (setUpIn == app) {
            return;
        }
        setUpIn = app;
        SelfCheckerService.start(app);
        ConfigLoader.getInstance(app).loadCommonConfig();
        ConfigLoader.getInstance(app).fetchRemoteConfig();
    }
}
