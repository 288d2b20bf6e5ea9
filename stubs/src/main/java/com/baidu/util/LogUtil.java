// Stand-in for the Baidu util SDK's log switch, used by the client-update SDK stand-in.
package com.baidu.util;

import android.content.Context;

public final class LogUtil {
    private static LogUtil instance;
    private volatile boolean sysoLog;

    private LogUtil() {
    }

    public static synchronized LogUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LogUtil();
        }
        return instance;
    }

    /** Whether the SDK also prints its log to standard output. */
    public void setSysoLog(boolean enabled) {
        sysoLog = enabled;
    }
}
