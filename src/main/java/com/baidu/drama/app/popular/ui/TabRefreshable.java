/*
 * Lets a tab fragment handle pull-down refresh itself and report completion.
 */
package com.baidu.drama.app.popular.ui;

import com.baidu.drama.app.feed.framework.RefreshState;

public interface TabRefreshable {
    void requestRefresh(RefreshState state, RefreshDoneCallback callback);
}
