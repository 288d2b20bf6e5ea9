// Stand-in for the search-box runtime's app context holder (com.baidu.searchbox, not served),
// under the name the app calls it by: the application context of the running process.
package com.baidu.searchbox.d.a;

import android.content.Context;

public class a_2 {
    private static Context appContext;

    /** The running application, looked up once from the framework. */
    public static synchronized Context getAppContext() {
        if (appContext == null) {
            try {
                Object application = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (application instanceof Context) {
                    appContext = ((Context) application).getApplicationContext();
                    if (appContext == null) {
                        appContext = (Context) application;
                    }
                }
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return appContext;
    }
}
