package com.baidu.drama.app.launch;

import android.content.Context;

import com.baidu.drama.app.applog.AppLogHelper;
import com.baidu.drama.config.checker.SelfCheckerService;

/**
 * What the first home page of a process finishes or starts once the launch is over: the launch
 * flow that the splash began ends when the home is created, and the package self-check starts
 * when the home is set up.
 */
public class HomeLaunchManager {

    private static final HomeLaunchManager instance = new HomeLaunchManager();

    private boolean launchReported = false;
    private boolean selfCheckStarted = false;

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
        if (selfCheckStarted) {
            return;
        }
        selfCheckStarted = true;
        SelfCheckerService.start(context.getApplicationContext());
    }
}
