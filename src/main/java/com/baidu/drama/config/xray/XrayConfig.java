/*
 * Holds per-process switches for the SDK started by XrayManager. Each switch is computed on first
 * call, then cached in a static field for the rest of the process.
 */
package com.baidu.drama.config.xray;

import android.content.SharedPreferences;

import com.baidu.hao123.framework.utils.PreferenceUtils;

import common.utils.PrefUtils;

import java.util.Random;

public class XrayConfig {

    private static Boolean xrayEnabled = null;
    private static Integer cachedVersionCode = null;
    private static Integer cachedBuildNumber = null;
    private static Boolean crashProtectEnabled = null;

    /**
     * Xray开关的概率
     *
     * @return 是否开关开启
     */
    public static boolean isXrayEnabled() {
        // Samples once per process. A stored probability of 0.3 enables roughly 30% of processes,
        // and the default of 1 always enables because nextFloat returns values below 1.
        if (xrayEnabled == null) {
            SharedPreferences preferences = PrefUtils.getSharedPreferences("bdmv_prefs_common_utils");
            float probability = preferences.getFloat("xray_switch_probability", 1);
            Random random = new Random();
            if (probability > random.nextFloat()) {
                xrayEnabled = true;
            } else {
                xrayEnabled = false;
            }
        }
        return xrayEnabled;
    }

    public static boolean isCrashProtectEnabled() {
        if (crashProtectEnabled == null) {
            // Off when no value is stored.
            crashProtectEnabled = PreferenceUtils.getBoolean("xray_protect_switch", false);
        }
        return crashProtectEnabled;
    }
}
