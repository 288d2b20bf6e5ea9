/*
 * Lazily creates one shared AppNameProvider; the synchronized getter keeps concurrent first calls
 * from creating two.
 */
package com.baidu.drama.app.cookie;

public class AppNameProviderHolder {

    private volatile static AppNameProvider instance;

    public static synchronized AppNameProvider getAppNameProvider() {
        if (instance == null) {
            instance = new AppNameProvider();
        }
        return instance;
    }
}
