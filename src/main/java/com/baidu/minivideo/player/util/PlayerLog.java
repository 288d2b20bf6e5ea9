package com.baidu.minivideo.player.util;

import android.util.Log;

/**
 * Log of the player module.
 */
public class PlayerLog {
    private static final String TAG = "MiniVideoPlayer";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
