/*
 * Source of feed items that can be refreshed or reset and reports results to RefreshListener
 * callbacks. getKey gives the key RefreshManager stores it under, and an empty key keeps it
 * unregistered.
 */
package com.baidu.drama.app.refresh;

import com.baidu.drama.app.feed.framework.FeedEntity;

import java.util.List;

/**
 * Refreshable source of feed items, registered in RefreshManager by key.
 */

public interface Refreshable {
    boolean isEmpty();

    boolean isLoading();

    List<? extends FeedEntity> getItems();

    String getKey();

    void refresh();

    void reset();

    void addListener(RefreshListener l);

    void removeListener(RefreshListener l);

    interface RefreshListener {
        void onItemsLoaded(List<FeedEntity> items);

        void onError();
    }
}
