// Stand-in for the mini-app engine's launcher (com.baidu.swan, not served), under the name the app
// calls it by. The engine is not here, so a launch does nothing and reports that.
package com.baidu.swan.facade.b;

public class b {

    /** Launches the mini-app scheme; false, since no mini-app can run here. */
    public static boolean uf(String scheme) {
        return false;
    }
}
