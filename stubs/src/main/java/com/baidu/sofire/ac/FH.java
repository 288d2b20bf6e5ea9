// Stand-in for the Baidu security SDK (device risk id "zid" and request signing). There is no
// risk server here: the zid is this device's CUID, and xgz hands the data back Base64-encoded
// instead of sealed.
package com.baidu.sofire.ac;

import android.content.Context;
import android.util.Base64;

import com.baidu.android.common.util.CommonParam;

import java.nio.charset.StandardCharsets;

public final class FH {

    private FH() {
    }

    /** The device's zid. */
    public static String gz(Context context) {
        return context == null ? null : CommonParam.getCUID(context);
    }

    /** The zid for a signed-in user of one product; the device's zid. */
    public static String gzfi(Context context, String uid, int appId, String extra) {
        return gz(context);
    }

    /** The data, encoded for the server. */
    public static String xgz(Context context, String data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
