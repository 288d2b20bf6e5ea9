/*
 * Gates refreshes by one process-wide interval: callers check isIntervalElapsed and call
 * markRefreshed once they refresh, both on the boot-relative clock, so wall-clock changes do not
 * matter.
 */
package com.baidu.drama.app.dramaupdate;

import android.os.SystemClock;

public final class RefreshThrottle {
    public static final RefreshThrottle INSTANCE = new RefreshThrottle();

    private static long lastRefreshTime;
    /**
     * The default of 300 means 300000 ms must pass between refreshes.
     */
    private static int intervalSeconds = 300;

    private RefreshThrottle() {
        // Singleton.
    }

    public static void setIntervalSeconds(int seconds) {
        intervalSeconds = seconds;
    }

    public static boolean isIntervalElapsed() {
        long cur = SystemClock.elapsedRealtime();
        return cur - lastRefreshTime >= intervalSeconds * 1000;
    }

    public static void markRefreshed() {
        lastRefreshTime = SystemClock.elapsedRealtime();
    }
}
