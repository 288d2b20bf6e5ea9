// Stand-in for the mini-app engine's remove-favourite callback (com.baidu.swan, not served), under
// the names the app implements.
package com.baidu.swan.apps.favordata.a;

public interface b {
    /** Removed. */
    void ZL();

    /** Not removed. */
    void ZM();
}
