/*
 * Lets detail-page content ask its host to load more on pull-up or to reload.
 */
package com.baidu.drama.app.dramadetail;

public interface DetailPageCallback {

    void onPullUp();

    void onReload();
}
