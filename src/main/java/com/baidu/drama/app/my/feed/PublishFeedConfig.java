package com.baidu.drama.app.my.feed;

import com.baidu.drama.app.feed.loadmore.FeedItemMap;
import com.baidu.drama.app.feed.loadmore.ItemTypeRegistry;

public class PublishFeedConfig extends FeedItemMap {
    private static boolean isMine;

    public static int feedTypeOf(String type) {
        return ItemTypeRegistry.getViewType(type);
    }

    public static boolean isMineEnabled() {
        return isMine;
    }

    /**
     * The static flag is set before registerType creates this config's publish factories, which
     * each copy it once.
     */
    public PublishFeedConfig(String cuid, boolean isMine) {
        PublishFeedConfig.isMine = isMine;
        registerType("publish_drama_normal");
        registerType("publish_drama_horizontal");
    }
}
