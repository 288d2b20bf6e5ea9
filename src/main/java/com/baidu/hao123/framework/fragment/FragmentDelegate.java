/*
 * Tracks a fragment's widgets as weak references and binds each new widget to the fragment. It
 * relays lifecycle and saved-state calls to the widgets that implement ComponentLifecycle. Page
 * names go to the widgets that implement PageNameListener. The fragment is told only of names that
 * are non-empty and differ from the previous one. onStart relays start to the widgets and then
 * pulls the current name from PageManager. A widget added later receives calls only from then on.
 */
package com.baidu.hao123.framework.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.hao123.framework.manager.PageManager;
import com.baidu.hao123.framework.manager.PageNameListener;
import com.baidu.hao123.framework.net.CancelableRequest;
import com.baidu.hao123.framework.widget.ComponentLifecycle;
import com.baidu.hao123.framework.widget.base.FragmentHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class FragmentDelegate {

    private String pageName;

    /**
     * The owning fragment. It is passed to every widget on addWidget and notified of page-name
     * changes.
     */
    private FragmentListener host;

    /**
     * Holders are held weakly. A collected holder leaves a cleared entry that every loop skips.
     */
    private ArrayList<WeakReference<FragmentHolder>> widgets = new ArrayList<>();

    private ArrayList<WeakReference<CancelableRequest>> requests = new ArrayList<>();

    FragmentDelegate(FragmentListener host) {
        this.host = host;
    }

    void addWidget(FragmentHolder holder) {
        widgets.add(new WeakReference<>(holder));
        // The holder is bound to the fragment only after it is tracked, so its later lifecycle
        // calls come from this delegate.
        holder.setFragment(host);
    }

    /**
     * Only the first live entry equal to holder is removed. The holder is not unbound from the
     * fragment here.
     */
    void removeWidget(FragmentHolder holder) {
        for (int i = 0; i < widgets.size(); i++) {
            WeakReference<FragmentHolder> fragmentRef = widgets.get(i);
            if (fragmentRef != null
                    && fragmentRef.get() != null
                    && fragmentRef.get().equals(holder)) {
                widgets.remove(i);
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
     * Widgets see every name, including empty and repeated ones. The fragment callback is
     * filtered: for names "a", "a", "b" it is called for "a" and "b" only.
     */
    void dispatchPageName(String name) {
        for (int i = 0; i < widgets.size(); i++) {
            WeakReference fragmentRef = widgets.get(i);
            if (fragmentRef != null
                    && fragmentRef.get() != null
                    && fragmentRef.get() instanceof PageNameListener) {
                ((PageNameListener) fragmentRef.get()).dispatchPageName(name);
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

    /**
     * Widgets start before the page name is dispatched, so they are already started when the name
     * reaches them.
     */
    void onStart() {
        for (int i = 0; i < widgets.size(); i++) {
            WeakReference fragmentRef = widgets.get(i);
            if (fragmentRef != null
                    && fragmentRef.get() != null
                    && fragmentRef.get() instanceof ComponentLifecycle) {
                ((ComponentLifecycle) fragmentRef.get()).onStart();
            }
        }
        // The name is pulled here rather than pushed, so a fragment that starts later still
        // receives the current page.
        String pageName = PageManager.getInstance().getPageName();
        dispatchPageName(pageName);
    }

    void onResume() {
        for (int i = 0; i < widgets.size(); i++) {
            WeakReference fragmentRef = widgets.get(i);
            if (fragmentRef != null
                    && fragmentRef.get() != null
                    && fragmentRef.get() instanceof ComponentLifecycle) {
                ((ComponentLifecycle) fragmentRef.get()).onResume();
            }
        }
    }

    void onPause() {
        for (int i = 0; i < widgets.size(); i++) {
            WeakReference fragmentRef = widgets.get(i);
            if (fragmentRef != null
                    && fragmentRef.get() != null
                    && fragmentRef.get() instanceof ComponentLifecycle) {
                ((ComponentLifecycle) fragmentRef.get()).onPause();
            }
        }
    }

    void onStop() {
        for (int i = 0; i < widgets.size(); i++) {
            WeakReference fragmentRef = widgets.get(i);
            if (fragmentRef != null
                    && fragmentRef.get() != null
                    && fragmentRef.get() instanceof ComponentLifecycle) {
                ((ComponentLifecycle) fragmentRef.get()).onStop();
            }
        }
    }

    /**
     * Widgets get onDestroy before any requests held here are cancelled.
     */
    void onDestroy() {
        for (int i = 0; i < widgets.size(); i++) {
            WeakReference fragmentRef = widgets.get(i);
            if (fragmentRef != null
                    && fragmentRef.get() != null
                    && fragmentRef.get() instanceof ComponentLifecycle) {
                ((ComponentLifecycle) fragmentRef.get()).onDestroy();
            }
        }
        cancelRequests();
    }

    /**
     * Each ComponentLifecycle widget writes into the same outState bundle.
     */
    void onSaveInstanceState(@NonNull Bundle outState) {
        for (int i = 0; i < widgets.size(); i++) {
            WeakReference fragmentRef = widgets.get(i);
            if (fragmentRef != null
                    && fragmentRef.get() != null
                    && fragmentRef.get() instanceof ComponentLifecycle) {
                ((ComponentLifecycle) fragmentRef.get()).onSaveInstanceState(outState);
            }
        }
    }

    /**
     * savedInstanceState may be null, for example on a first creation, and is passed on to the
     * widgets unchanged.
     */
    void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        for (int i = 0; i < widgets.size(); i++) {
            WeakReference fragmentRef = widgets.get(i);
            if (fragmentRef != null
                    && fragmentRef.get() != null
                    && fragmentRef.get() instanceof ComponentLifecycle) {
                ((ComponentLifecycle) fragmentRef.get()).onRestoreInstanceState(savedInstanceState);
            }
        }
    }
}
