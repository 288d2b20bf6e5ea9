// Stand-in for the application context that the Baidu SDKs (com.baidu.android.util and the other
// stand-ins, not served) keep for their calls that take no Context (preferences, network type):
// the running application, which Android's ActivityThread knows.
package com.baidu.android.util;

import android.content.Context;

public final class AppContext {
    private AppContext() {
    }

    /**
     * The running application, or null before Android has created it. Looked up on each call, so a
     * host that makes a new application (a test run) gets the current one.
     */
    public static Context get() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
