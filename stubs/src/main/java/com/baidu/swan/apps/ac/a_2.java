// Stand-in for the mini-app engine's WeChat pay state (com.baidu.swan, not served), under the name
// and field name the app uses: the callback waiting for the pay result.
package com.baidu.swan.apps.ac;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    /** The callback of the WeChat pay in progress. */
    public com.baidu.c.a.a_2 dHL;

    public static a_2 aOM() {
        return INSTANCE;
    }
}
