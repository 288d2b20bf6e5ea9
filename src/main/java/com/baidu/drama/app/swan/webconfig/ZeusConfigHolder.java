/*
 * Lazily creates one shared ZeusConfig; the synchronized getter keeps concurrent first calls from
 * building two.
 */
package com.baidu.drama.app.swan.webconfig;

public class ZeusConfigHolder {
    private static volatile ZeusConfig instance;

    public synchronized static ZeusConfig getInstance() {
        if (instance == null) {
            instance = new ZeusConfig();
        }
        return instance;
    }
}
