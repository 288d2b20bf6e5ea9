// Stand-in for the mini-app engine's pre-download callback (com.baidu.swan, not served), under the
// names the app implements.
package com.baidu.swan.apps.core.pms;

public interface a_2 {

    /** The download failed with code. */
    void hx(int code);

    /** A package was downloaded. */
    void Zw();

    /** There was nothing new to download. */
    void Zx();
}
