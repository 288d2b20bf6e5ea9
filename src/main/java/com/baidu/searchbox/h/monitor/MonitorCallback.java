/*
 * Empty interface; PerformanceMonitor passes an anonymous implementation to TimeCostMonitor.
 */
package com.baidu.searchbox.h.monitor;

public interface MonitorCallback {
}
