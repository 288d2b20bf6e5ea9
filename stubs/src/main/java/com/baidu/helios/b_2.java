// Stand-in for the Helios device-id SDK, under the name the app calls: ce(context) gives the
// instance and aga() the device's id, which is the CUID of the common-params stand-in.
package com.baidu.helios;

import android.content.Context;

import com.baidu.android.common.util.CommonParam;

public final class b_2 {

    private final Context context;

    private b_2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static b_2 ce(Context context) {
        return new b_2(context);
    }

    public String aga() {
        return CommonParam.getCUID(context);
    }
}
