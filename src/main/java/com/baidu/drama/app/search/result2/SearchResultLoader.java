/*
 * Loads paged search results for one query as a RefreshTask: initial load and refresh restart at
 * page 1, load-more requests the next page. Each response's items are dispatched one by one as
 * vertical drama feed entries and the page counter advances; an empty result list instead shows
 * the empty-result text and forwards any discovery block to the DiscoveryCallback. ResultCallback
 * hears of every completed request with a body and of every network failure.
 */
package com.baidu.drama.app.search.result2;

import android.util.Pair;

import com.baidu.drama.app.feed.framework.RefreshTask;
import com.baidu.drama.app.popular.template.FeedTypeConfig;
import com.baidu.drama.app.search.config.SearchConfig;
import com.baidu.mv.drama.R;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultLoader extends RefreshTask {
    /**
     * Next page number to request; advanced only after a page with at least one item, so an empty
     * or failed response repeats the same page on load-more.
     */
    private int pageIndex = 1;

    private String mRequestId;
    private String mQuery;

    //discovery
    private DiscoveryCallback discoveryCallback;
    //callback
    private ResultCallback resultCallback;

    public SearchResultLoader(String requestId, String query, DiscoveryCallback discovery, ResultCallback callback) {
        mRequestId = requestId;
        mQuery = query;
        discoveryCallback = discovery;
        resultCallback = callback;
    }

    /**
     * Keeps the discovery callback and the current page number; calling onRefresh or onInitialLoad
     * afterward restarts the new query at page 1.
     */
    public void updateParams(String requestId, String query, ResultCallback callback) {
        mRequestId = requestId;
        mQuery = query;
        resultCallback = callback;
    }

    @Override
    protected void onLoadMore() {
        requestPage();
    }


    @Override
    protected void onRefresh() {
        pageIndex = 1;
        requestPage();
    }

    @Override
    protected void onInitialLoad() {
        pageIndex = 1;
        requestPage();
    }

    private void requestPage() {
        // The page number is copied into the request when it is built, so a later change to
        // pageIndex does not alter a request already sent.
        ApiRequest request = buildRequest(mRequestId, mQuery, pageIndex);

        ApiClient.getInstance().send(request, new ResultListener() {
            @Override
            public void onSuccess(JSONObject json) {
                // A null body notifies neither the task nor resultCallback.
                if (json == null) {
                    return;
                }
                // resultCallback.onSuccess runs even when handleResponse returns early or hits a parse
                // error.
                handleResponse(json);
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                // The task is told of the error before the caller's callback runs.
                notifyError(exception.getMessage());
                if (resultCallback != null) {
                    resultCallback.onError();
                }
            }
        });
    }

    private void handleResponse(JSONObject json) {
        try {
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return;
            }
            JSONObject searchResult = data.optJSONObject("search_result");
            JSONObject searchDiscovery = data.optJSONObject("search_discovery");

            // notifyEmpty receives the whole data object first and then, when a result list
            // exists, the search_result object.
            notifyEmpty(data);
            if (searchResult != null) {
                JSONArray list = searchResult.optJSONArray("list");
                // A search_result without a "list" array ends handling before any result or
                // empty-text notice.
                if (list == null) {
                    return;
                }
                notifyEmpty(searchResult);
                if (list.length() <= 0) {
                    notifyCode(SearchConfig.getEmptyText(), R.drawable.search_result_empty);
                    if (searchDiscovery != null) {
                        if (discoveryCallback != null) {
                            discoveryCallback.onDiscovery(searchDiscovery);
                        }
                    }
                } else {
                    // The feed type is looked up once and applies to every item of the page; null
                    // entries from optJSONObject are passed through as is.
                    int type = FeedTypeConfig.feedTypeOf("search_drama_vertical");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject obj = list.optJSONObject(i);
                        dispatchData(type, obj);
                    }
                    pageIndex++;

                    // has_more must equal 1 to report more pages; a missing key reads as 0, so the
                    // list ends.
                    notifyResult(searchResult.optInt("has_more") == 1, searchResult);
                }

            }

        } catch (Exception exception) {
            notifyError(exception.getMessage());
        }
    }

    private ApiRequest buildRequest(final String requestId, final String query, final int pageIndex) {
        return new ApiRequest() {

            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> list = new ArrayList<>();
                list.add(Pair.create("request_id", requestId));
                list.add(Pair.create("query", query));
                list.add(Pair.create("pn", String.valueOf(pageIndex)));
                return list;
            }

            @Override
            public String getPath() {
                return "/search/query";
            }
        };
    }

    public interface DiscoveryCallback {
        void onDiscovery(JSONObject discoveryData);

        void onError();
    }

    public interface ResultCallback {
        void onSuccess();

        void onError();
    }
}
