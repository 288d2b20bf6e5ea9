// Stand-in for a mini-app engine check (com.baidu.swan, not served), under the name the app calls
// it by: whether the running mini-app is a game. None runs here.
package com.baidu.swan.apps.at;

public class al {

    public static boolean baa() {
        return false;
    }
}
