/*
 * Creates SubscribeFeed tasks and builds the paged "user/subscribelist" request they send.
 */
package com.baidu.drama.app.my.loader;

import android.util.Pair;

import com.baidu.drama.app.feed.framework.FeedAction;
import com.baidu.drama.app.feed.framework.RefreshTask;

import common.network.mvideo.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public class SubscribeFactory {

    public static RefreshTask createSubscribeFeed(FeedAction container, String userKey) {
        return new SubscribeFeed(container, userKey);
    }

    public static ApiRequest buildSubscribeRequest(final String userKey, final int pageNumber, final int pageSize) {
        return new ApiRequest() {
            @Override
            public String getPath() {
                return "user/subscribelist";
            }

            @Override
            public List<Pair<String, String>> getParameters() {
                // The list carries only vc, pn and rn. For example, page 3 with size 10 gives
                // vc=mine, pn=3 and rn=10.
                List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
                parameters.add(Pair.create("vc", "mine"));
                parameters.add(Pair.create("pn", "" + pageNumber));
                parameters.add(Pair.create("rn", "" + pageSize));
                return parameters;
            }
        };
    }
}
