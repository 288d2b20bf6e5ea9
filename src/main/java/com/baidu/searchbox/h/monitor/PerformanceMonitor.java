/*
 * Process-wide singleton, built on the first getInstance call through a holder class. Its
 * constructor reads two settings from the app's default SharedPreferences once. The threshold
 * defaults to 100 when unset and is handed to an inner TimeCostMonitor; the boolean flag defaults
 * to false.
 */
package com.baidu.searchbox.h.monitor;

import android.preference.PreferenceManager;

import com.baidu.searchbox.common.context.AppContextProvider;

public final class PerformanceMonitor {

    private TimeCostMonitor costMonitor;
    private boolean openMonitor;

    private static class Holder {
        private static final PerformanceMonitor INSTANCE = new PerformanceMonitor();
    }

    private PerformanceMonitor() {
        long timeCostThreshold = PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getAppContext())
                .getLong("sp_key_time_cost_threshold", 100);
        openMonitor = PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getAppContext())
                .getBoolean("sp_key_open_moniter", false);
        costMonitor = new TimeCostMonitor(new MonitorCallback() {
        }, timeCostThreshold);
    }

    public static PerformanceMonitor getInstance() {
        return Holder.INSTANCE;
    }

    public void trackStart(String uri) {
    }

    public void trackEnd(String uri) {
    }
}
