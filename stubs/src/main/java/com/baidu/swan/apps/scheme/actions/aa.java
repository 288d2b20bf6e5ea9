// Stand-in for the mini-app engine's scheme action (com.baidu.swan, not served), under the name
// the app uses: handles the schemes sent to one path.
package com.baidu.swan.apps.scheme.actions;

import android.content.Context;

import com.baidu.searchbox.unitedscheme.SchemeParams;
import com.baidu.searchbox.unitedscheme.UnitedRequest;
import com.baidu.swan.apps.DebugConfig;
import com.baidu.swan.apps.runtime.e;
import com.baidu.swan.apps.scheme.j;

public abstract class aa {
    protected static final boolean DEBUG = DebugConfig.DEBUG;

    private final j dispatcher;
    private final String path;

    public aa(j dispatcher, String path) {
        this.dispatcher = dispatcher;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Handles one scheme; false when it was not handled. */
    public abstract boolean a(Context context, SchemeParams params, UnitedRequest request, e swanApp);
}
