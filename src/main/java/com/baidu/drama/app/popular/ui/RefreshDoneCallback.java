/*
 * Callback a tab fragment invokes when its own pull-down refresh finishes.
 */
package com.baidu.drama.app.popular.ui;

public interface RefreshDoneCallback {
    void onRefreshDone();
}
