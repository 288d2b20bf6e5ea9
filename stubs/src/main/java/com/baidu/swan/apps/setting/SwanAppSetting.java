// Stand-in for the mini-app engine's permission settings (com.baidu.swan, not served). No user
// can grant a scope here, so every scope asked for is refused.
package com.baidu.swan.apps.setting;

import android.content.Context;

import com.baidu.swan.apps.setting.oauth.h;

public class SwanAppSetting {

    /** Asks for scope and tells callback the answer. */
    public void b(Context context, String scope, com.baidu.swan.apps.at.e.b<h> callback) {
        if (callback != null) {
            callback.am(new h(scope, false, 402, "scope not granted: " + scope));
        }
    }
}
