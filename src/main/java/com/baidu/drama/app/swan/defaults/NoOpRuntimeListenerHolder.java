/*
 * Lazily creates one shared NoOpRuntimeListener on the first getInstance call, and synchronization
 * keeps concurrent first calls from creating two.
 */
package com.baidu.drama.app.swan.defaults;

public class NoOpRuntimeListenerHolder {

    private static volatile NoOpRuntimeListener instance;

    public static synchronized NoOpRuntimeListener getInstance() {
        if (instance == null) {
            instance = new NoOpRuntimeListener();
        }

        return instance;
    }
}
