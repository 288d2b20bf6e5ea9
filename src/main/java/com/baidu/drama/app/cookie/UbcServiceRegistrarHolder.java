/*
 * Lazily creates one UbcServiceRegistrar and returns that instance on every later call.
 */
package com.baidu.drama.app.cookie;

public class UbcServiceRegistrarHolder {

    private volatile static UbcServiceRegistrar instance;

    public static synchronized UbcServiceRegistrar getUbcServiceRegistrar() {
        if (instance == null) {
            instance = new UbcServiceRegistrar();
        }
        return instance;
    }
}
