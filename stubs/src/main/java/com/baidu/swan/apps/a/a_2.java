// Stand-in for the mini-app engine's login callback (com.baidu.swan, not served), under the name
// the app uses: told the login result code (0 done, -2 cancelled).
package com.baidu.swan.apps.a;

public interface a_2 {
    void jS(int resultCode);
}
