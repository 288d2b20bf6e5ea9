// Stand-in for the mini-app engine's web kernel loader (com.baidu.swan, not served), under the
// name the app uses. This host uses the system WebView, which needs no loading, so the kernel is
// ready at once and a listener is told so when it is added.
package com.baidu.swan.apps.core.k;

import android.content.Context;

public class b {
    private static b instance;

    /** Told that the web kernel is ready. */
    public interface a_2 {
        void Zt();
    }

    public static synchronized b dF(Context context) {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    public void a(a_2 listener) {
        if (listener != null) {
            listener.Zt();
        }
    }
}
