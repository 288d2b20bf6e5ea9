/*
 * Creates the feed loader for the popular page by wrapping the container and callback in a
 * PopularFeedLoader; the tag argument is not read.
 */
package com.baidu.drama.app.my.info;

import com.baidu.drama.app.feed.framework.FeedAction;
import com.baidu.drama.app.feed.framework.FeedContainer;
import com.baidu.drama.app.popular.callback.PopularCallback;
import com.baidu.drama.app.popular.tabcolor.PopularFeedLoader;

public class PopularFeedFactory {

    // 创建一个加载热点页的Feed
    public static FeedAction createPopularFeed(String tag, FeedContainer container, PopularCallback callback) {
        return new PopularFeedLoader(container, callback);
    }
}
