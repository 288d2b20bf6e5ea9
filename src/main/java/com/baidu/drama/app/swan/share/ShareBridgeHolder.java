/*
 * Lazily creates one shared ShareBridge; the synchronized getter keeps concurrent first calls from
 * building two.
 */
package com.baidu.drama.app.swan.share;

public class ShareBridgeHolder {
    private static volatile ShareBridge instance;

    public synchronized static ShareBridge getInstance() {
        if (instance == null) {
            instance = new ShareBridge();
        }
        return instance;
    }
}
