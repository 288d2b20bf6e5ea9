// Stand-in for the mini-app engine's real-name check callback (com.baidu.swan, not served), under
// the names the app uses.
package com.baidu.swan.bdprivate.a;

public interface aa {
    /** Passed, with the result. */
    void a(y result);

    /** Failed, with the message. */
    void bG(String message);
}
