/*
 * Lazily creates one shared LooperPrinter; getInstance is synchronized, so concurrent first calls
 * get the same object.
 */
package com.baidu.drama.app.monitor;

public class LooperPrinterHolder {
    private static volatile LooperPrinter instance;

    public static synchronized LooperPrinter getInstance() {
        if (instance == null) {
            instance = new LooperPrinter();
        }
        return instance;
    }
}
