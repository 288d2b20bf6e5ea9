/*
 * Reports whether a refresh is possible and runs one for a given state, signalling completion
 * through the callback.
 */
package com.baidu.drama.app.dramaupdate.tabs;

import com.baidu.drama.app.feed.framework.RefreshState;

public interface RefreshHandler {
    boolean canRefresh();

    void handleRefresh(RefreshState state, RefreshCallback callback);
}
