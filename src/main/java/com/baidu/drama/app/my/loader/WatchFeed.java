/*
 * Loads the user's watch list from "user/watchlist" in pages of 10. Each item is dispatched with a
 * type that WatchlistFeedConfig derives from its "tpl_name". Initial load and refresh reset
 * pageNumber to 1, and load-more requests the current value. parseList advances pageNumber only
 * after a non-empty page. An empty list reports the tab-config text, or a string resource when
 * there is no config. A non-zero errno or a parse failure shows the no-network toast and reports
 * an error.
 */
package com.baidu.drama.app.my.loader;

import com.baidu.drama.Application;
import com.baidu.drama.app.feed.framework.FeedAction;
import com.baidu.drama.app.feed.framework.RefreshTask;
import com.baidu.drama.app.my.entity.TabConfigInfo;
import com.baidu.drama.app.my.feed.WatchlistFeedConfig;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchFeed extends RefreshTask {

    /**
     * The 1-based number of the next page to request.
     */
    private int pageNumber = 1;
    private final FeedAction container;
    private TabConfigInfo tabConfig;
    /**
     * Holds the message from the most recent empty-list report.
     */
    private String text;

    public WatchFeed(FeedAction container, TabConfigInfo config) {
        this.container = container;
        this.tabConfig = config;
    }

    @Override
    protected void onLoadMore() {
        requestWatchList();
    }

    @Override
    protected void onRefresh() {
        pageNumber = 1;
        requestWatchList();
    }

    @Override
    protected void onInitialLoad() {
        pageNumber = 1;
        requestWatchList();
    }

    private void requestWatchList() {
        // The page size is fixed at 10 items, and no user key is part of the request.
        ApiRequest request = WatchFeedFactory.buildWatchListRequest(pageNumber, 10);
        ApiClient.getInstance().send(request, new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    handleResponse(object);
                } catch (Exception ex) {
                    notifyError(ex.getMessage());
                }
            }

            @Override
            public void onFailure(Exception error) {
                notifyError(error.getMessage());
            }
        });
    }

    private void handleResponse(JSONObject response) {
        // notifyEmpty runs on every response, before errno is checked.
        notifyEmpty(response);
        try {
            if (response.getInt("errno") == 0) {
                parseList(response, true);
            } else {
                ToastUtil.showResource(R.string.no_network);
                notifyError("errno != 0");
            }
        } catch (Exception ex) {
            ToastUtil.showResource(R.string.no_network);
            notifyError(ex.getMessage());
        }
    }

    private void parseList(JSONObject response, boolean dataDecompress) throws JSONException {
        final JSONObject data =
                dataDecompress ? response.optJSONObject("data") : response;
        final JSONArray list = data.getJSONArray("list");

        if (list.length() <= 0) {
            // With a config, its text is reported as given. Without one, the empty_watch_list
            // resource is used.
            if (tabConfig != null) {
                text = tabConfig.getText();
            } else {
                text = Application.getInstance().getResources().getString(R.string.empty_watch_list);
            }
            notifyCodeError(text);
        } else {
            for (int i = 0; i < list.length(); i++) {
                final JSONObject item = list.getJSONObject(i);

                dispatchData(
                        WatchlistFeedConfig.feedTypeOf(item.optString("tpl_name")),
                        item
                );
            }
            // For example, after pn=2 has been dispatched, the next load-more sends pn=3.
            pageNumber++;
            //notifyResult()接口来判断是否需要继续load more
            boolean hasmore = data.optInt("has_more", 0) == 1;
            if (hasmore && list.length() <= 0) {
                hasmore = false;
            }
            notifyResult(hasmore, response);
        }
    }
}
