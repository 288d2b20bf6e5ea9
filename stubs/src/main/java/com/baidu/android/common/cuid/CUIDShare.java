// Stand-in for the Baidu SDK that reads the CUID another Baidu app shares. No other app shares one
// here, so the answer is this device's own CUID.
package com.baidu.android.common.cuid;

import android.content.Context;

import com.baidu.android.common.util.CommonParam;

public final class CUIDShare {

    private CUIDShare() {
    }

    public static String getBaiduAppCUID(Context context) {
        return CommonParam.getCUID(context);
    }
}
