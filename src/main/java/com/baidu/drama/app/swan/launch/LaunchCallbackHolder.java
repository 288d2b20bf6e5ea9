/*
 * Lazily creates the one shared LaunchCallback, and synchronized getInstance stops concurrent
 * first calls from making two.
 */
package com.baidu.drama.app.swan.launch;

public class LaunchCallbackHolder {

    private static volatile LaunchCallback instance;

    public static synchronized LaunchCallback getInstance() {
        if (instance == null) {
            instance = new LaunchCallback();
        }

        return instance;
    }
}
