// Stand-in for the mini-app game engine's data encoder (com.baidu.swan, not served), under the
// name the app implements.
package com.baidu.swan.games.n.b;

public interface b {
    byte[] c(String algorithm, byte[] src);
}
