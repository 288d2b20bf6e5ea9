package com.baidu.hao123.framework.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.baidu.hao123.framework.activity.ActivityHost;
import com.baidu.hao123.framework.fragment.FragmentHost;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Keeps the app's pages and activities. Pages (BaseActivity and BaseFragmentActivity) add
 * themselves on every start and leave on destroy; the most recently started one is the current
 * page. Once the application has registered, every activity is tracked from creation to
 * destruction, so that exitApp can finish them all. Everything is held weakly.
 */
public final class ActivityRegistry {

    /**
     * The application as the registry needs it: android.app.Application already has this method.
     */
    public interface AppLifecycleListener {
        void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback);
    }

    private static final ActivityRegistry INSTANCE = new ActivityRegistry();

    /** Started pages, the current one last. */
    private final ArrayList<WeakReference<PageNameAware>> pages = new ArrayList<>();

    /** Created and not yet destroyed activities, oldest first. */
    private final ArrayList<WeakReference<Activity>> activities = new ArrayList<>();

    private AppLifecycleListener app;

    private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            removeRef(activities, activity);
            activities.add(new WeakReference<>(activity));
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
            removeRef(activities, activity);
        }
    };

    private ActivityRegistry() {
    }

    public static ActivityRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Starts tracking every activity of the app. Only the first application counts.
     */
    public void register(AppLifecycleListener application) {
        if (application == null || app != null) {
            return;
        }
        app = application;
        application.registerActivityLifecycleCallbacks(tracker);
    }

    /**
     * A BaseFragmentActivity started: it becomes the current page.
     */
    public void register(FragmentHost host) {
        addPage(host);
    }

    public void unregister(FragmentHost host) {
        removeRef(pages, host);
    }

    /**
     * A BaseActivity started: it becomes the current page.
     */
    public void add(ActivityHost host) {
        addPage(host);
    }

    public void remove(ActivityHost host) {
        removeRef(pages, host);
    }

    /**
     * The most recently started page that is not destroyed, or null.
     */
    public PageNameAware getCurrentActivity() {
        for (int i = pages.size() - 1; i >= 0; i--) {
            PageNameAware page = pages.get(i).get();
            if (page != null) {
                return page;
            }
            pages.remove(i);
        }
        return null;
    }

    /**
     * Finishes every activity the registry knows, newest first.
     */
    public void exitApp() {
        ArrayList<Activity> toFinish = new ArrayList<>();
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null) {
                toFinish.add(activity);
            }
        }
        for (WeakReference<PageNameAware> ref : pages) {
            PageNameAware page = ref.get();
            if (page instanceof Activity && !toFinish.contains(page)) {
                toFinish.add((Activity) page);
            }
        }
        for (int i = toFinish.size() - 1; i >= 0; i--) {
            Activity activity = toFinish.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Moves the page to the end, as it is now the current one.
     */
    private void addPage(PageNameAware page) {
        if (page == null) {
            return;
        }
        removeRef(pages, page);
        pages.add(new WeakReference<>(page));
    }

    /**
     * Removes the entry of the object and every cleared entry.
     */
    private static <T> void removeRef(ArrayList<WeakReference<T>> list, Object target) {
        for (int i = list.size() - 1; i >= 0; i--) {
            T item = list.get(i).get();
            if (item == null || item == target) {
                list.remove(i);
            }
        }
    }
}
