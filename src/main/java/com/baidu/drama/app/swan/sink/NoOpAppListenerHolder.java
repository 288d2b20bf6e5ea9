/*
 * Lazily creates the single shared NoOpAppListener, and synchronized getInstance keeps concurrent
 * first calls from making two.
 */
package com.baidu.drama.app.swan.sink;

public class NoOpAppListenerHolder {

    private static volatile NoOpAppListener instance;

    public static synchronized NoOpAppListener getInstance() {
        if (instance == null) {
            instance = new NoOpAppListener();
        }

        return instance;
    }
}
