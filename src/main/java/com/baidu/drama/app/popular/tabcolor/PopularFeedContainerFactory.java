/*
 * Builds the feed action for a popular feed container; the page argument is ignored, and each call
 * returns a new PopularFeedLoader bound to the given container and callback.
 */
package com.baidu.drama.app.popular.tabcolor;

import com.baidu.drama.app.feed.framework.FeedAction;
import com.baidu.drama.app.feed.framework.FeedContainer;
import com.baidu.drama.app.popular.callback.PopularCallback;

public class PopularFeedContainerFactory {
    public static FeedAction createFeed(String page, FeedContainer feedContainer, PopularCallback popularCallback) {
        return new PopularFeedLoader(feedContainer, popularCallback);
    }
}
