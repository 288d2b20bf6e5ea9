/*
 * Callback that receives an episode id whenever the page changes.
 */
package com.baidu.drama.app.detail.page;

public interface PageCallback {
    void onPageChanged(int episodeId);
}
