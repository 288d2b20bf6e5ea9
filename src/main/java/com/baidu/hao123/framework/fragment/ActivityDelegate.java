/*
 * Keeps an activity's fragment listeners as weak references and forwards each page name to every
 * live one. The host activity is told of a name only when it is non-empty and differs from the
 * last name seen. The activity drives it through its lifecycle: onStart registers the host with
 * ActivityRegistry and pulls the current name from PageManager, and onDestroy unregisters the host
 * and cancels any requests held here.
 */
package com.baidu.hao123.framework.fragment;

import android.text.TextUtils;

import com.baidu.hao123.framework.manager.ActivityRegistry;
import com.baidu.hao123.framework.manager.PageManager;
import com.baidu.hao123.framework.net.CancelableRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class ActivityDelegate {
    private String pageName;

    private FragmentHost host;

    /**
     * Weak references let a listener be collected without an explicit remove. A collected listener
     * leaves a cleared entry that every loop skips rather than deletes.
     */
    private ArrayList<WeakReference<FragmentListener>> listeners = new ArrayList<>();

    private ArrayList<WeakReference<CancelableRequest>> requests = new ArrayList<>();

    ActivityDelegate(FragmentHost host) {
        this.host = host;
    }

    void addListener(FragmentListener l) {
        listeners.add(new WeakReference<>(l));
    }

    /**
     * Only the first live entry equal to l is removed, so a listener added twice still has its
     * other entry.
     */
    void removeListener(FragmentListener l) {
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<FragmentListener> fragmentRef = listeners.get(i);
            if (fragmentRef != null
                    && fragmentRef.get() != null
                    && fragmentRef.get().equals(l)) {
                listeners.remove(i);
                break;
            }
        }
    }

    void cancelRequests() {
        for (int i = 0; i < requests.size(); i++) {
            WeakReference<CancelableRequest> ref = requests.get(i);
            if (ref != null
                    && ref.get() != null) {
                ref.get().cancel();
            }
        }
    }

    /**
     * Listeners receive every name, even an empty or repeated one; only the host callback is
     * filtered. For example, dispatching "a" twice reaches the listeners twice but calls the host
     * once, and an empty name reaches the listeners without changing pageName.
     */
    void dispatchPageName(String name) {
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<FragmentListener> fragmentRef = listeners.get(i);
            if (fragmentRef != null
                    && fragmentRef.get() != null) {
                fragmentRef.get().dispatchPageName(name);
            }
        }

        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (name.equals(pageName)) {
            return;
        }

        this.pageName = name;
        if (host != null) {
            host.onPageNameChanged(name);
        }
    }

    void onStart() {
        if (host != null) {
            // Registration is undone in onDestroy.
            ActivityRegistry.getInstance().register(host);
            String pageName = PageManager.getInstance().getPageName();
            dispatchPageName(pageName);
        }
    }

    void onPause() {

    }

    void onDestroy() {
        if (host != null) {
            ActivityRegistry.getInstance().unregister(host);
        }
        // Requests are cancelled after the host is unregistered.
        cancelRequests();
    }
}
