package com.baidu.drama.app.popular.callback;

/**
 * PopularCallback
 *
 */
public interface PopularCallback {
    /**
     * Refresh callback.
     */
    void onRefresh();
}
