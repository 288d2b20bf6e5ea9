/*
 * Fans a host screen's lifecycle callbacks and page titles out to the fragment holders registered
 * with it. Holders are held through weak references, so the list does not keep them alive; each
 * dispatch skips cleared references and holders that lack the matching interface
 * (ComponentLifecycle for lifecycle calls, PageNameListener for titles). Start and destroy also
 * touch shared singletons: onStart adds the host to ActivityRegistry and pulls the current title
 * from PageManager, and onDestroy removes it and cancels the tracked requests. The host hears of a
 * title only when it is non-empty and differs from the last one sent.
 */
package com.baidu.hao123.framework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.hao123.framework.manager.ActivityRegistry;
import com.baidu.hao123.framework.manager.PageManager;
import com.baidu.hao123.framework.manager.PageNameListener;
import com.baidu.hao123.framework.net.CancelableRequest;
import com.baidu.hao123.framework.widget.ComponentLifecycle;
import com.baidu.hao123.framework.widget.base.FragmentHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 生命周期分发工具
 */
class ActivityLifecycleDispatcher {

    /**
     * Last title passed to the host; it starts null, so the first non-empty title always goes
     * through.
     */
    private String currentTitle; // 新的标题

    /**
     * Cleared entries stay in the list, and every loop over it skips them.
     */
    private ArrayList<WeakReference<FragmentHolder>> widgetListeners = new ArrayList<>();

    /**
     * Requests to cancel on destroy, held weakly so a finished request can be collected.
     */
    private ArrayList<WeakReference<CancelableRequest>> netTasks = new ArrayList<>();

    /**
     * Registry and title calls to the host are skipped when this is null.
     */
    private ActivityHost host;


    ActivityLifecycleDispatcher(ActivityHost host) {
        this.host = host;
    }

    /**
     * Duplicates are allowed: a holder added twice receives every callback twice.
     */
    void addWidgetListener(FragmentHolder listener) {
        widgetListeners.add(new WeakReference<>(listener));
    }

    /**
     * Removes only the first live entry equal to the listener, so a holder added twice needs two
     * calls; breaking right after remove also stops the loop before the shifted indices matter.
     */
    void removeWidgetListener(FragmentHolder listener) {
        for (int i = 0; i < widgetListeners.size(); i++) {
            WeakReference<FragmentHolder> ref = widgetListeners.get(i);
            if (ref != null && ref.get() != null && ref.get().equals(listener)) {
                widgetListeners.remove(i);
                break;
            }
        }
    }

    /**
     * Requests already collected are passed over silently.
     */
    void cancelNetTasks() {
        for (int i = 0; i < netTasks.size(); i++) {
            WeakReference<CancelableRequest> ref = netTasks.get(i);
            if (ref != null && ref.get() != null) {
                ref.get().cancel();
            }
        }
    }

    /**
     * Holders get every title, including empty and repeated ones; only the host is filtered.
     * Example: "Home" then "Home" reaches holders twice but calls onPageTitleChanged once.
     */
    void setPageTitle(String pageTitle) {
        for (int i = 0; i < widgetListeners.size(); i++) {
            WeakReference ref = widgetListeners.get(i);
            if (ref != null && ref.get() != null && ref.get() instanceof PageNameListener) {
                ((PageNameListener) ref.get()).setPageTitle(pageTitle);
            }
        }
        if (TextUtils.isEmpty(pageTitle)) {
            return;
        }
        if (pageTitle.equals(this.currentTitle)) {
            return;
        }
        currentTitle = pageTitle;
        if (host != null) {
            host.onPageTitleChanged(currentTitle);
        }
    }

    /**
     * Holders receive no create call; this does nothing.
     */
    void onCreate(Bundle savedInstanceState) {
    }

    void onStart() {
        for (int i = 0; i < widgetListeners.size(); i++) {
            WeakReference ref = widgetListeners.get(i);
            if (ref != null && ref.get() != null && ref.get() instanceof ComponentLifecycle) {
                ((ComponentLifecycle) ref.get()).onStart();
            }
        }
        // Holders are notified before the host is registered. Registration and the title refresh
        // happen on every start, so a screen returning to the foreground takes PageManager's
        // current title again.
        if (host != null) {
            ActivityRegistry.getInstance().add(host);
            setPageTitle(PageManager.getInstance().getCurrentPageTitle());
        }
    }

    void onRestart() {
        for (int i = 0; i < widgetListeners.size(); i++) {
            WeakReference ref = widgetListeners.get(i);
            if (ref != null && ref.get() != null && ref.get() instanceof ComponentLifecycle) {
                ((ComponentLifecycle) ref.get()).onRestart();
            }
        }
    }

    void onNewIntent(Intent intent) {
        for (int i = 0; i < widgetListeners.size(); i++) {
            WeakReference ref = widgetListeners.get(i);
            if (ref != null && ref.get() != null && ref.get() instanceof ComponentLifecycle) {
                ((ComponentLifecycle) ref.get()).onNewIntent(intent);
            }
        }
    }

    void onResume() {
        for (int i = 0; i < widgetListeners.size(); i++) {
            WeakReference ref = widgetListeners.get(i);
            if (ref != null && ref.get() != null && ref.get() instanceof ComponentLifecycle) {
                ((ComponentLifecycle) ref.get()).onResume();
            }
        }
    }

    void onPause() {
        for (int i = 0; i < widgetListeners.size(); i++) {
            WeakReference ref = widgetListeners.get(i);
            if (ref != null && ref.get() != null && ref.get() instanceof ComponentLifecycle) {
                ((ComponentLifecycle) ref.get()).onPause();
            }
        }
    }

    void onStop() {
        for (int i = 0; i < widgetListeners.size(); i++) {
            WeakReference ref = widgetListeners.get(i);
            if (ref != null && ref.get() != null && ref.get() instanceof ComponentLifecycle) {
                ((ComponentLifecycle) ref.get()).onStop();
            }
        }
    }

    void onDestroy() {
        for (int i = 0; i < widgetListeners.size(); i++) {
            WeakReference ref = widgetListeners.get(i);
            if (ref != null && ref.get() != null && ref.get() instanceof ComponentLifecycle) {
                ((ComponentLifecycle) ref.get()).onDestroy();
            }
        }
        // Runs after holders have seen onDestroy; then the host leaves the registry and pending
        // requests are cancelled.
        if (host != null) {
            ActivityRegistry.getInstance().remove(host);
        }
        cancelNetTasks();
    }

    /**
     * Holders write into the same Bundle that the activity then passes to its superclass.
     */
    void onSaveInstanceState(Bundle outState) {
        for (int i = 0; i < widgetListeners.size(); i++) {
            WeakReference ref = widgetListeners.get(i);
            if (ref != null && ref.get() != null && ref.get() instanceof ComponentLifecycle) {
                ((ComponentLifecycle) ref.get()).onSaveInstanceState(outState);
            }
        }
    }

    void onRestoreInstanceState(Bundle savedInstanceState) {
        for (int i = 0; i < widgetListeners.size(); i++) {
            WeakReference ref = widgetListeners.get(i);
            if (ref != null && ref.get() != null && ref.get() instanceof ComponentLifecycle) {
                ((ComponentLifecycle) ref.get()).onRestoreInstanceState(savedInstanceState);
            }
        }
    }
}
