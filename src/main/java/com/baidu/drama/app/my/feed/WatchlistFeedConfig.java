/*
 * Registers the watchlist_drama_normal item type on construction; feedTypeOf returns the view type
 * ItemTypeRegistry holds for a type name.
 */
package com.baidu.drama.app.my.feed;

import com.baidu.drama.app.feed.loadmore.FeedItemMap;
import com.baidu.drama.app.feed.loadmore.ItemTypeRegistry;

public class WatchlistFeedConfig extends FeedItemMap {

    public static int feedTypeOf(String type) {
        return ItemTypeRegistry.getViewType(type);
    }

    public WatchlistFeedConfig() {
        registerType("watchlist_drama_normal");
    }
}
