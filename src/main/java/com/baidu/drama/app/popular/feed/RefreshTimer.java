/*
 * Records refresh times per url in preferences under "refresh_timestamp_" plus the url. A url
 * counts as expired once the interval, one hour by default and shared by every url, has passed
 * since markRefreshed. A url never marked reads as 0, so it counts as expired.
 */
package com.baidu.drama.app.popular.feed;

import android.text.TextUtils;

import com.baidu.hao123.framework.utils.PreferenceUtils;
/**
 * RefreshTimer.
 */
public class RefreshTimer {
    private static long refreshIntervalMs = 1 * 60 * 60 * 1000;

    public static boolean isRefreshExpired(String url) {
        long now = System.currentTimeMillis();

        return now - getLastRefreshTime(url) >= refreshIntervalMs;
    }

    /**
     * Set refresh interval minutes.
     * @param interval minutes
     */
    public static void setRefreshIntervalMinutes(String interval) {
        // Empty or non-numeric input falls back to 60 minutes.
        int tmInterval = 60;
        if (!TextUtils.isEmpty(interval)) {
            try {
                tmInterval = Integer.parseInt(interval);
            } catch (NumberFormatException e) {
                // keep the default of 60 minutes
            }
        }
        // Example: "30" gives 30 × 60 × 1000 = 1,800,000 ms. The 60L keeps the product in long
        // arithmetic.
        refreshIntervalMs = tmInterval * 60L * 1000;
    }

    /**
     * Mark refreshed.
     * @param url
     */
    public static void markRefreshed(String url) {
        saveRefreshTime(url, System.currentTimeMillis());
    }

    private static long getLastRefreshTime(String url) {
        return PreferenceUtils.getLong("refresh_timestamp_" + url, 0L);
    }


    private static void saveRefreshTime(String url, long time) {
        PreferenceUtils.putLong("refresh_timestamp_" + url, time);
    }
}
