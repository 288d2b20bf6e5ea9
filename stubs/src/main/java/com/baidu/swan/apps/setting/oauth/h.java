// Stand-in for the mini-app engine's authorization result (com.baidu.swan, not served), under the
// name the app uses: a scope, whether it was granted, and the error code and message if not.
package com.baidu.swan.apps.setting.oauth;

public class h {
    public final String scope;
    public final boolean granted;
    public final int errorCode;
    public final String errorMessage;

    public h(String scope, boolean granted, int errorCode, String errorMessage) {
        this.scope = scope;
        this.granted = granted;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
