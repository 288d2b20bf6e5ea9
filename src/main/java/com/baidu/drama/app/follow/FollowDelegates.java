/*
 * Maps feed view types to item factories; type 1, the type FollowItemModel reports, gets a
 * FollowItemFactory sharing the given page logger.
 */
package com.baidu.drama.app.follow;

import android.util.SparseArray;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.follow.item.FollowItemFactory;

public class FollowDelegates extends SparseArray<FeedItemFactory> {

    public FollowDelegates(PageInfoProvider appLogger) {
        put(1, new FollowItemFactory(appLogger));
    }

}
