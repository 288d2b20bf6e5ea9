/*
 * Lazily creates one shared SwanAccountProvider; the synchronized getter stops concurrent first
 * calls from creating two.
 */
package com.baidu.drama.app.swan;

public class SwanAccountProviderHolder {

    private volatile static SwanAccountProvider provider;

    public synchronized static SwanAccountProvider getSwanAccountProvider() {
        if (provider == null) {
            provider = new SwanAccountProvider();
        }
        return provider;
    }
}
