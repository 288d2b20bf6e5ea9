/*
 * Registers the single subscribe_drama_normal item type when built; feedTypeOf looks up a type
 * name's view type in ItemTypeRegistry.
 */
package com.baidu.drama.app.my.feed;

import com.baidu.drama.app.feed.loadmore.FeedItemMap;
import com.baidu.drama.app.feed.loadmore.ItemTypeRegistry;

public class SubscribeFeedConfig extends FeedItemMap {

    public static int feedTypeOf(String type) {
        return ItemTypeRegistry.getViewType(type);
    }

    public SubscribeFeedConfig(String cuid) {
        registerType("subscribe_drama_normal");
    }
}
