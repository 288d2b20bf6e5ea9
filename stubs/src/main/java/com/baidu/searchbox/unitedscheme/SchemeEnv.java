// Stand-in for the search-box united scheme framework (com.baidu.searchbox.unitedscheme, not
// served): the environment schemes are handled in. The scheme head is the host's to give: the app
// gives it through its DeviceInfoContext ("bddrama://"), which its DeviceInfoProviderHolder holds.
package com.baidu.searchbox.unitedscheme;

import android.content.Context;

import com.baidu.hostcontext.device.DeviceInfoContext;

public class SchemeEnv {
    private static final String DEVICE_INFO_HOLDER = "com.baidu.drama.app.cookie.DeviceInfoProviderHolder";

    /** The scheme of the head the app gives ("bddrama" for "bddrama://"); "" if it gives none. */
    public static String getSchemeHead() {
        try {
            DeviceInfoContext info = (DeviceInfoContext) Class.forName(DEVICE_INFO_HOLDER)
                    .getMethod("getDeviceInfoProvider").invoke(null);
            String head = info.getSchemeHead();
            int end = head.indexOf("://");
            return end < 0 ? head : head.substring(0, end);
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    public static Context getAppContext() {
        return com.baidu.searchbox.d.a.a_2.getAppContext();
    }
}
