// Stand-in for the mini-app engine's UI controller (com.baidu.swan, not served), under the name
// the app uses: gives the activity of the running mini-app; none runs here.
package com.baidu.swan.apps.w;

import android.app.Activity;

public class f {
    private static final f INSTANCE = new f();

    public static f aLf() {
        return INSTANCE;
    }

    /** The running mini-app's activity, or null. */
    public Activity aKO() {
        return null;
    }
}
