/*
 * Holds a mutable static source tag and reports whether the device runs below API level 21.
 */
package com.baidu.drama.app.swan.platform;

import android.os.Build;

public class PlatformInfo {

    public static String sourceTag = "swan";

    public static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
