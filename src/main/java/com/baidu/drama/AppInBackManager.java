package com.baidu.drama;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Holds the home page that the app returns to from the back. The home attaches itself once its
 * views are set up and is released when it is destroyed, so it is never held after that.
 */
public class AppInBackManager {

    private static final AppInBackManager instance = new AppInBackManager();

    private boolean initialized = false;
    private WeakReference<Context> homeContext;

    private AppInBackManager() {
    }

    public static AppInBackManager getInstance() {
        return instance;
    }

    /**
     * Watches destroyed activities, so a home finished without onHomeActivityDestroy is released
     * too.
     */
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        Application.getInstance().registerActivityLifecycleCallbacks(
                new android.app.Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        onContextDestroyed(activity);
                    }
                });
    }

    public void onActivityAttached(Context context) {
        homeContext = new WeakReference<>(context);
    }

    /**
     * Releases the home when this context is it and it is finishing; a home that is still
     * running (resumed again) stays attached.
     */
    public void onContextDestroyed(Context context) {
        if (homeContext != null && homeContext.get() == context && context instanceof Activity
                && ((Activity) context).isFinishing()) {
            homeContext = null;
        }
    }

    public void onHomeActivityDestroy(Activity home) {
        if (homeContext != null && homeContext.get() == home) {
            homeContext = null;
        }
    }
}
