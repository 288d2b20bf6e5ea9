/*
 * Holds a callback, a threshold and a Hashtable from strings to Long values, all set by the
 * constructor.
 */
package com.baidu.searchbox.h.monitor;

import java.util.Hashtable;

public class TimeCostMonitor {

    private MonitorCallback callback;
    private long thresholdMs;
    private Hashtable<String, Long> timestamps;

    public TimeCostMonitor(MonitorCallback callback, long thresholdMs) {
        this.callback = callback;
        this.thresholdMs = thresholdMs;
        this.timestamps = new Hashtable<>();
    }

}
