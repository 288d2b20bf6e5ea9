package com.baidu.hao123.framework.manager;

/**
 * A page (an activity) as ActivityRegistry keeps it. Activities built on BaseActivity take titles,
 * those built on BaseFragmentActivity take page names; each side has the other's calls as no-ops.
 */
public interface PageNameAware {

    /**
     * Sets the page's title and hands it to the page's widgets.
     */
    default void setPageTitle(String title) {
    }

    /**
     * Called when the page's title changed to a new, non-empty one.
     */
    default void onPageTitleChanged(String title) {
    }

    /**
     * Hands a page name to the page and everything registered with it.
     */
    default void dispatchPageName(String name) {
    }

    /**
     * Called when the page name changed to a new, non-empty one.
     */
    default void onPageNameChanged(String name) {
    }
}
