package com.baidu.hao123.framework.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Identity of the device as reported to the server.
 */
public final class DeviceInfoUtils {

    private DeviceInfoUtils() {
    }

    /**
     * The system's API level, e.g. "29".
     */
    public static String getDeviceInfo() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * The IMEI when the system hands it out (it needs READ_PHONE_STATE and is withheld from apps
     * since Android 10); "" otherwise.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            // SecurityException without the permission.
            return "";
        }
    }
}
