// Stand-in for the mini-app engine's add-favourite callback (com.baidu.swan, not served), under
// the names the app implements.
package com.baidu.swan.apps.favordata.a;

public interface a_2 {
    /** Added. */
    void ZJ();

    /** Not added. */
    void ZK();
}
