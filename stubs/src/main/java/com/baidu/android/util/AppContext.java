// Part of the stand-ins for the Baidu SDKs: the few SDK calls that take no Context (preferences,
// network type) use the running application, which Android's ActivityThread knows.
package com.baidu.android.util;

import android.content.Context;

public final class AppContext {
    private static volatile Context context;

    private AppContext() {
    }

    /** The running application, or null before Android has created it. */
    public static Context get() {
        Context result = context;
        if (result == null) {
            try {
                result = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
            context = result;
        }
        return result;
    }
}
