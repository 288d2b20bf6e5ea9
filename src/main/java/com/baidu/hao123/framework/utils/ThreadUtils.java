package com.baidu.hao123.framework.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Running work on the main (UI) thread.
 */
public final class ThreadUtils {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    /**
     * Runs the task at once when called on the main thread, otherwise posts it there.
     */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            UI_HANDLER.post(task);
        }
    }

    /**
     * Posts the task to the main thread, even when called there.
     */
    public static void postOnUiThread(Runnable task) {
        UI_HANDLER.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        UI_HANDLER.postDelayed(task, delayMillis);
    }
}
