package com.baidu.barrage.util;

import android.util.Log;

/**
 * Debug logging of the barrage engine.
 */
public final class BarrageLog {

    private BarrageLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg == null ? "" : msg);
    }
}
