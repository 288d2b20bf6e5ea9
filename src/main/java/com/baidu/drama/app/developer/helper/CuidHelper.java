/*
 * Static pass-throughs to CommonParams that read or override the device id and read the version
 * code for the running Application instance; devSetCuid returns whatever setCuid returns.
 */
package com.baidu.drama.app.developer.helper;

import com.baidu.drama.Application;
import common.network.CommonParams;

public class CuidHelper {

    public static String devSetCuid(String cuid) {
        return CommonParams.setCuid(cuid);
    }

    public static String getCuid() {
        return CommonParams.getCuid();
    }

    public static int getVersionCode() {
        return CommonParams.getVersionCode(Application.getInstance());
    }
}
