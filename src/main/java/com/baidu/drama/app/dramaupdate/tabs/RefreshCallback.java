/*
 * Lets a refresh handler signal that its refresh has finished.
 */
package com.baidu.drama.app.dramaupdate.tabs;

public interface RefreshCallback {
    void onRefreshDone();
}
