/*
 * Lazily creates one shared LogInfoProvider; the synchronized getter makes concurrent first calls
 * return the same instance.
 */
package com.baidu.drama.app.logging;

public class LogInfoProviderHolder {
    private volatile static LogInfoProvider instance = null;

    public synchronized static LogInfoProvider getInstance() {
        if (instance == null) {
            instance = new LogInfoProvider();
        }
        return instance;
    }
}
