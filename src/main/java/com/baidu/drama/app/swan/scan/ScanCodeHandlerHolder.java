/*
 * Lazily creates one shared ScanCodeHandler; the synchronized getter keeps concurrent first calls
 * from making two.
 */
package com.baidu.drama.app.swan.scan;

public class ScanCodeHandlerHolder {
    private static volatile ScanCodeHandler instance;

    public synchronized static ScanCodeHandler getInstance() {
        if (instance == null) {
            instance =new ScanCodeHandler();
        }
        return instance;
    }
}
