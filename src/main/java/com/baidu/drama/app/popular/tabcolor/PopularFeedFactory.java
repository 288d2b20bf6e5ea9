/*
 * Static builders for the popular feed: a cached tab loader, a tab feed loader used for refreshes,
 * and the hot-feed API request. The request computes its parameters lazily in getParameters. Each
 * call advances the tab's refresh counter and drains its impression cache, so two calls on one
 * request send different values.
 */
package com.baidu.drama.app.popular.tabcolor;

import android.util.Pair;

import com.baidu.drama.app.feed.framework.FeedAction;
import com.baidu.drama.app.feed.framework.RefreshState;
import com.baidu.drama.app.feed.framework.RefreshTask;
import com.baidu.drama.app.popular.entity.PopularTabPage;
import com.baidu.drama.app.popular.feedcache.ImpressionCache;
import com.baidu.drama.app.popular.loader.AbstractPageLoader;
import com.baidu.drama.app.popular.loader.CachedTabLoader;
import com.baidu.drama.app.popular.loader.TabFeedLoader;

import common.log.UbcLog;
import common.network.mvideo.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public class PopularFeedFactory {

    public static CachedTabLoader createPopularFeed(String tab, AbstractPageLoader.LoaderListener listener) {
        return new CachedTabLoader(tab, listener, 7);
    }

    public static RefreshTask createFeedLoader(
            String tab, FeedAction feedAction) {
        return new TabFeedLoader(tab, feedAction);
    }

    public static ApiRequest createHotFeedRequest(final String tab, final int pageNumber, final int pageSize,
                                                  final RefreshState refreshState, final long sessionTs) {
        return new ApiRequest() {
            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> params = new ArrayList<>();
                // The HomeHotFeedTab tab sends no tab parameter. Its impressions are drained under
                // PopularTabPage.currentDefaultTab() rather than its own name.
                if (!("HomeHotFeedTab".equals(tab))) {
                    params.add(Pair.create("tab", tab));
                }

                params.add(Pair.create("vc", "hotfeed"));
                params.add(Pair.create("pn", String.valueOf(pageNumber)));
                params.add(Pair.create("rn", String.valueOf(pageSize)));
                // Page 1 marks a reload: pn=1 sends is_reload=1, and any other page sends 0. The
                // same test marks later pages as load-more for the impression drain.
                if (pageNumber == 1) {
                    params.add(Pair.create("is_reload", String.valueOf(1)));
                } else {
                    params.add(Pair.create("is_reload", String.valueOf(0)));
                }

                params.add(Pair.create("session_id", String.valueOf(UbcLog.getSessionId())));
                params.add(Pair.create("session_ts", String.valueOf(sessionTs)));
                params.add(Pair.create("refresh_type", refreshState.toStringValue()));
                params.add(Pair.create("refresh_state", String.valueOf(refreshState.toIntValue())));
                // incrementCount runs every time the parameters are built, so the index rises even
                // if the request later fails.
                params.add(Pair.create("refresh_index", String.valueOf(
                        ImpressionCache.getInstance().incrementCount(tab))));
                boolean isLoadMore = pageNumber != 1;
                if ("HomeHotFeedTab".equals(tab)) {
                    params.add(Pair.create("gr_param",
                            ImpressionCache.getInstance().drainToJson(PopularTabPage.currentDefaultTab(), isLoadMore)));
                } else {
                    params.add(Pair.create("gr_param",
                            ImpressionCache.getInstance().drainToJson(tab, isLoadMore)));
                }

                return params;
            }

            @Override
            public String getPath() {
                return "recommend/hotFeedv2";
            }
        };
    }
}
