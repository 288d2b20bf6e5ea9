/*
 * Lazily creates one shared SwanLoginHostImpl; the synchronized getter stops concurrent first
 * calls from creating two.
 */
package com.baidu.drama.app.swan.bridge;

public class SwanLoginHostHolder {
    private volatile static SwanLoginHostImpl instance = null;

    public synchronized static SwanLoginHostImpl getLoginHostInstance() {
        if (instance == null) {
            instance = new SwanLoginHostImpl();
        }
        return instance;
    }
}
