package com.baidu.hao123.framework.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Running work on the main (UI) thread.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    private static Handler uiHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Runs the task at once when called on the main thread, otherwise posts it there.
     */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            uiHandler().post(task);
        }
    }

    /**
     * Posts the task to the main thread, to run after the delay, even when called there.
     */
    public static void postDelayed(Runnable task, long delayMillis) {
        uiHandler().postDelayed(task, delayMillis);
    }
}
