/*
 * Supplies the current user's zid to the mini-program framework. When b.DG() returns true, the zid
 * is computed in place with FH.gzfi from the app instance and the Sapi uid. Otherwise it is
 * fetched over IPC and read from the result key of the returned data.
 */
package com.baidu.drama.app.swan;

import android.content.Context;

import com.baidu.drama.Application;
import com.baidu.drama.app.login.SapiAuth;
import com.baidu.searchbox.process.ipc.a.c;
import com.baidu.searchbox.process.ipc.b.b;
import com.baidu.sofire.ac.FH;
import com.baidu.swan.apps.u.b.k;

public class SwanAccountProvider implements k {


    @Override
    public String bj(Context context) {
        if (b.DG()) {
            return getZid();
        } else {
            return getZidViaIpc(context);
        }
    }

    private static String getZid(){
        return FH.gzfi(Application.getInstance(), SapiAuth.getUid(), 2110, null);
    }

    private String getZidViaIpc(Context context) {
        com.baidu.searchbox.process.ipc.a.b_2 result = c.a(context, com.baidu.swan.facade.c.a_2.class, null);
        String zid = "";
        // An unsuccessful IPC result leaves zid as an empty string rather than null.
        if (result.apU()) {
            zid = result.cLb.getString("result", "");
        }
        return zid;
    }

}
