// Stand-in for LitePal's application class (org.litepal, not served): holds the application
// context the library works with: its own instance when the app extends it, else the running
// application.
package org.litepal;

import android.app.Application;
import android.content.Context;

import com.baidu.android.util.AppContext;

public class LitePalApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context != null ? context : AppContext.get();
    }
}
