/*
 * Lazily creates one shared PayBridge; the synchronized getter stops concurrent first calls from
 * building two.
 */
package com.baidu.drama.app.swan.pay;

public class PayBridgeHolder {
    private static volatile PayBridge instance;

    public synchronized static PayBridge getInstance() {
        if (instance == null) {
            instance = new PayBridge();
        }
        return instance;
    }
}
