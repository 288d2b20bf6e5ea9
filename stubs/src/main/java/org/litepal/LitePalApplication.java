// Stand-in for LitePal's application class (org.litepal, not served): holds the application
// context the library works with: its own instance when the app extends it, else the running
// application.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        if (context == null) {
            try {
                Object application = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (application instanceof Context) {
                    context = (Context) application;
                }
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return context;
    }
}
