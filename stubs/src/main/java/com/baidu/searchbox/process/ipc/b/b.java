// Stand-in for the search-box process helper (com.baidu.searchbox.process.ipc, not served), under
// the name the app calls it by.
package com.baidu.searchbox.process.ipc.b;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

public class b {

    /** Whether this is the app's main process, whose name is the package name. */
    public static boolean DG() {
        Context context = com.baidu.searchbox.d.a.a_2.getAppContext();
        if (context == null) {
            return true;
        }
        String processName = Application.getProcessName();
        return processName == null || TextUtils.equals(processName, context.getPackageName());
    }
}
