/*
 * Lazily creates a single UbcEnabledProvider and returns it on every later call.
 */
package com.baidu.drama.app.cookie;

public class UbcEnabledProviderHolder {

    private volatile static UbcEnabledProvider instance;

    public static synchronized UbcEnabledProvider getUbcEnabledProvider() {
        if (instance == null) {
            instance = new UbcEnabledProvider();
        }
        return instance;
    }
}
