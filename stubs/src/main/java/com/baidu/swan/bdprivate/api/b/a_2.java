// Stand-in for the mini-app engine's open bduss callback (com.baidu.swan, not served), under the
// name the app uses: told the result as JSON text.
package com.baidu.swan.bdprivate.api.b;

public interface a_2 {
    void tN(String result);
}
