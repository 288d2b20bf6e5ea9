package com.baidu.hao123.framework.manager;

import android.content.Context;
import android.content.res.Resources;

import com.baidu.hao123.framework.BaseApplication;
import com.baidu.hao123.framework.manager.changetextsize.TextSizeManager;

/**
 * Starts the framework's managers when the application is created, and gives the screen metrics
 * that layouts need before they are measured.
 */
public final class ManagerInitializer {

    private static ManagerInitializer instance;

    private final Context context;
    private final int statusBarHeight;

    private ManagerInitializer(Context context) {
        this.context = context;
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Called from BaseApplication.onCreate, in every process.
     */
    public static synchronized void init() {
        if (instance != null) {
            return;
        }
        instance = new ManagerInitializer(BaseApplication.getInstance());
        PageManager.getInstance();
        TextSizeManager.getInstance();
    }

    public static synchronized ManagerInitializer getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    /**
     * The current width of the screen in pixels (it changes with the orientation).
     */
    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The height of the system status bar in pixels, 0 when the system does not tell it.
     */
    public int getStatusBarHeight() {
        return statusBarHeight;
    }
}
