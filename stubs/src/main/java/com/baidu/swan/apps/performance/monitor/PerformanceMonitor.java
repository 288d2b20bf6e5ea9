// Stand-in for the mini-app engine's API timing monitor (com.baidu.swan, not served): times each
// API call and logs the time in debug builds.
package com.baidu.swan.apps.performance.monitor;

import android.os.SystemClock;
import android.util.Log;

import com.baidu.swan.apps.DebugConfig;

import java.util.concurrent.ConcurrentHashMap;

public class PerformanceMonitor {
    private static final PerformanceMonitor INSTANCE = new PerformanceMonitor();
    private final ConcurrentHashMap<String, Long> starts = new ConcurrentHashMap<>();

    public static PerformanceMonitor getInstance() {
        return INSTANCE;
    }

    public void onApiStart(String apiName) {
        starts.put(apiName, SystemClock.elapsedRealtime());
    }

    /** The call's time in milliseconds, or -1 when it was not started. */
    public long onApiEnd(String apiName) {
        Long start = starts.remove(apiName);
        long cost = start == null ? -1 : SystemClock.elapsedRealtime() - start;
        if (DebugConfig.DEBUG) {
            Log.d("PerformanceMonitor", apiName + " took " + cost + " ms");
        }
        return cost;
    }
}
