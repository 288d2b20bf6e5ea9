/*
 * Lazily creates one shared LogAppInfo; the synchronized getter keeps concurrent first calls from
 * creating two.
 */
package com.baidu.drama.app.logging;

public class LogAppInfoHolder {
    private volatile static LogAppInfo instance = null;

    /**
     * 获取单例
     *
     * @return 返回LogAppInfo单例
     */
    public synchronized static LogAppInfo getInstance() {
        if (instance == null) {
            instance = new LogAppInfo();
        }
        return instance;
    }
}
