// Stand-in for the mini-app engine's web kernel config (com.baidu.swan, not served), under the
// name the app extends.
package com.baidu.swan.facade.requred.webview.a;

public abstract class a_2 {

    /** Whether the kernel config may be fetched. */
    public abstract boolean ZP();

    /** Where the kernel config is fetched from. */
    public abstract String ZQ();
}
