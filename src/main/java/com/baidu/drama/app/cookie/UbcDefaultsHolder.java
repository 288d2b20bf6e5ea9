/*
 * One UbcDefaults is created on first request and shared afterwards; the getter is synchronized
 * for that first creation.
 */
package com.baidu.drama.app.cookie;

public class UbcDefaultsHolder {

    private volatile static UbcDefaults instance;

    public static synchronized UbcDefaults getUbcDefaults() {
        if (instance == null) {
            instance = new UbcDefaults();
        }
        return instance;
    }
}
