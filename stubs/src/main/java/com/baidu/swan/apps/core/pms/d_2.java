// Stand-in for the mini-app engine's pre-download listener (com.baidu.swan, not served), under the
// name the app uses: passes the package manager's outcome on to the caller's callback.
package com.baidu.swan.apps.core.pms;

public class d_2 {
    private final a_2 callback;

    public d_2(a_2 callback) {
        this.callback = callback;
    }

    public void onFailed(int code) {
        if (callback != null) {
            callback.hx(code);
        }
    }

    public void onNothingNew() {
        if (callback != null) {
            callback.Zx();
        }
    }
}
