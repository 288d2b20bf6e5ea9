package com.baidu.hao123.framework.utils;

import android.util.Log;

import com.baidu.hao123.framework.FeatureFlags;

/**
 * Logcat output of the app. Debug, info and warning lines are written only after init was given
 * enabled feature flags (a debuggable build); errors are always written.
 */
public final class LogUtils {

    private static final String DEFAULT_TAG = "LogUtils";

    private static volatile boolean enabled = false;

    private LogUtils() {
    }

    public static void init(FeatureFlags flags) {
        enabled = flags != null && flags.isEnabled();
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    /**
     * An id for a log report: the MD5 of its text, so the same report always gets the same id.
     */
    public static String createLogId(String content) {
        return Md5Utils.md5(content);
    }
}
