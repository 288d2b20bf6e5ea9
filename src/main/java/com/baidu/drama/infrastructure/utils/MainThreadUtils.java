/*
 * Holds one handler bound to the main looper, created when the class loads, so runnables posted
 * through it run on the main thread after the given delay.
 */
package com.baidu.drama.infrastructure.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Description: 主线程调用
 */
public class MainThreadUtils {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Handler getHandler() {
        return mainHandler;
    }

    public static void postDelayed(Runnable action, long delayMillis) {
        if (getHandler() != null) {
            getHandler().postDelayed(action, delayMillis);
        }
    }
}
