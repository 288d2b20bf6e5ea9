/*
 * Lazily creates one shared SwanMenuHelper under the class lock, so the launch extras are parsed
 * once.
 */
package com.baidu.drama.app.swan.menu;

public class SwanMenuHelperHolder {
    private static volatile SwanMenuHelper instance;

    public static synchronized SwanMenuHelper getInstance() {
        if (instance == null) {
            instance = new SwanMenuHelper();
        }
        return instance;
    }
}
