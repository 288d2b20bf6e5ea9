/*
 * Creates PublishFeed tasks and builds the paged "user/publishList" request they send.
 */
package com.baidu.drama.app.my.loader;

import android.util.Pair;

import com.baidu.drama.app.feed.framework.FeedAction;
import com.baidu.drama.app.feed.framework.RefreshTask;
import com.baidu.drama.app.my.entity.TabConfigInfo;

import common.network.mvideo.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public class PublishFeedFactory {
    public static RefreshTask createPublishFeed(FeedAction container, String userKey, boolean isMine, TabConfigInfo tabConfig) {
        return new PublishFeed(container, userKey, isMine, tabConfig);
    }

    public static ApiRequest buildPublishRequest(final String userKey, final boolean isMine, final int pageNumber, final int pageSize) {
        return new ApiRequest() {
            @Override
            public String getPath() {
                return "user/publishList";
            }

            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
                // "vc"="mine" is always sent. "uk" is added whenever isMine is false, even if it
                // is empty. For example, isMine=false, userKey "abc", page 2 and size 10 give
                // vc=mine, uk=abc, pn=2 and rn=10.
                parameters.add(Pair.create("vc", "mine"));
                if (!isMine) {
                    parameters.add(Pair.create("uk", userKey));
                }
                // Concatenating with an empty string turns the ints into decimal strings.
                parameters.add(Pair.create("pn", "" + pageNumber));
                parameters.add(Pair.create("rn", "" + pageSize));
                return parameters;
            }
        };
    }
}
