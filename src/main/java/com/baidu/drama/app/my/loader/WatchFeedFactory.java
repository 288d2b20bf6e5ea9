/*
 * Creates WatchFeed tasks and builds the paged "user/watchlist" request they send, which carries
 * no user key.
 */
package com.baidu.drama.app.my.loader;

import android.util.Pair;

import com.baidu.drama.app.feed.framework.FeedAction;
import com.baidu.drama.app.feed.framework.RefreshTask;
import com.baidu.drama.app.my.entity.TabConfigInfo;

import common.network.mvideo.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public class WatchFeedFactory {
    public static RefreshTask createWatchFeed(FeedAction container, TabConfigInfo config) {
        return new WatchFeed(container, config);
    }


    public static ApiRequest buildWatchListRequest(final int pageNumber, final int pageSize) {
        return new ApiRequest() {
            @Override
            public String getPath() {
                return "user/watchlist";
            }

            @Override
            public List<Pair<String, String>> getParameters() {
                // Only paging parameters are sent. For example, page 1 with size 10 gives pn=1 and
                // rn=10.
                List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();

                parameters.add(Pair.create("pn", String.valueOf(pageNumber)));
                parameters.add(Pair.create("rn", String.valueOf(pageSize)));

                return parameters;
            }
        };
    }

}
