/*
 * Lazily builds the single shared DataEncoder, and getInstance is synchronized so concurrent first
 * calls share one instance.
 */
package com.baidu.drama.app.swan.encoding;

public class DataEncoderHolder {

    private static volatile DataEncoder instance;

    public static synchronized DataEncoder getInstance() {
        if (instance == null) {
            instance = new DataEncoder();
        }

        return instance;
    }
}
