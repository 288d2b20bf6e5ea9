/*
 * Answers whether the running system is at least a given API level, each method comparing
 * Build.VERSION.SDK_INT against one VERSION_CODES constant.
 */
package com.baidu.hao123.framework.utils;

import android.os.Build;

/**
 * Checks of the system version.
 */
public final class DeviceUtils {

    /**
     * Private constructor keeps this static-only class from being instantiated.
     */
    private DeviceUtils() {
    }

    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * WebView DOM storage exists from Android 2.1 (API 7).
     */
    public static boolean supportsDomStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
    }
}
