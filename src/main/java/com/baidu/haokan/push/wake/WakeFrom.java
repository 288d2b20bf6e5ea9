/*
 * Holds one process-wide wake source string, recorded through setWakeFrom by callers such as the
 * sync adapter.
 */
package com.baidu.haokan.push.wake;

import android.text.TextUtils;

import com.baidu.haokan.push.PushManagerHolder;
import com.baidu.haokan.push.log.PushLog;

public class WakeFrom {

    private static String wakeFrom;

    /**
     * Keeps the first wake source; "user" always overrides it.
     */
    public static void setWakeFrom(String from) {
        if (PushManagerHolder.isDebug()) {
            PushLog.info("ActiveWakeFrom setWakeFrom mWakeFrom " + wakeFrom + ", from " + from);
        }
        // Example: after "account", a later "push" is ignored but "user" replaces it; a null or
        // empty value is also stored while the field is empty.
        if (TextUtils.isEmpty(wakeFrom) || TextUtils.equals(from, "user")) {
            wakeFrom = from;
        }
    }
}
