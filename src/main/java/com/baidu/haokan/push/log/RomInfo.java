/*
 * Detects the ROM family and version into static fields: Vivo's Funtouch is tried first through
 * VivoRomDetector, then MIUI through a system property. STATE becomes 1 when either is found and
 * -1 otherwise, and properties are read by reflection on android.os.SystemProperties.
 */
package com.baidu.haokan.push.log;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class RomInfo {

    public static int STATE = 0; // 0-未检测，1-是，-1-否
    public static String NAME = "";
    public static String VERSION = "";

    /**
     * Returns null, not def, when the reflective call throws, so callers must cope with null.
     */
    public static String getSystemProperty(String prop, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", new Class[]{String.class,
                    String.class});
            return method.invoke(null, new Object[]{prop, def}).toString();
        } catch (Exception e) {
        }
        return null;
    }

    public static void detectRom(Context context) {
        if (VivoRomDetector.STATE == 0) {
            VivoRomDetector.detectVivoRom(context);
        }
        // Any Vivo state other than -1 counts as Funtouch; detection runs while the state is 0, so
        // by here it is 1, 2 or -1.
        if (VivoRomDetector.STATE != -1) {
            VERSION = VivoRomDetector.VERSION;
            NAME = "Funtouch";
            STATE = 1;
            return;
        }
        String miuiVersionName = getSystemProperty("ro.miui.ui.version.name", "");
        if (!TextUtils.isEmpty(miuiVersionName)) {
            NAME = "MIUI";
            VERSION = miuiVersionName;
            STATE = 1;
            return;
        }
        // NAME and VERSION keep whatever values they held before this call.
        STATE = -1;
    }
}
