package com.baidu.haokan.push.log;

import android.util.Log;

/**
 * Log of the push module; callers only write to it in debug builds.
 */
public class PushLog {
    private static final String TAG = "HKPush";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
