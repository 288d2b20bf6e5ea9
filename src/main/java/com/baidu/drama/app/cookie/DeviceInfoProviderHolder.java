/*
 * Builds a single DeviceInfoProvider on the first call and returns that same instance on every
 * later call.
 */
package com.baidu.drama.app.cookie;

public class DeviceInfoProviderHolder {

    private volatile static DeviceInfoProvider instance;

    public static synchronized DeviceInfoProvider getDeviceInfoProvider() {
        if (instance == null) {
            instance = new DeviceInfoProvider();
        }
        return instance;
    }
}
