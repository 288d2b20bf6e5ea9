/*
 * Loads the subscription list from "user/subscribelist" in pages of 10. Each item is dispatched
 * with a type that SubscribeFeedConfig derives from its "tpl_name". Initial load and refresh reset
 * pageNumber to 1 and clear seenIds, and load-more requests the current value. parseList advances
 * pageNumber only after a non-empty page. An empty list reports the no-subscription message. A
 * non-zero errno or a parse failure shows the no-network toast and reports an error.
 */
package com.baidu.drama.app.my.loader;

import com.baidu.hao123.framework.BaseApplication;
import com.baidu.drama.app.feed.framework.FeedAction;
import com.baidu.drama.app.feed.framework.RefreshTask;
import com.baidu.drama.app.my.feed.SubscribeFeedConfig;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeFeed extends RefreshTask {

    /**
     * The 1-based number of the next page to request.
     */
    private int pageNumber = 1;
    private final FeedAction container;
    private String userKey;
    private Set<String> seenIds = new HashSet<String>();

    public SubscribeFeed(FeedAction container, String userKey) {
        this.container = container;
        this.userKey = userKey;
    }

    @Override
    protected void onLoadMore() {
        requestSubscribeList();
    }

    @Override
    protected void onRefresh() {
        pageNumber = 1;
        seenIds.clear();
        requestSubscribeList();
    }

    @Override
    protected void onInitialLoad() {
        pageNumber = 1;
        seenIds.clear();
        requestSubscribeList();
    }

    private void requestSubscribeList() {
        // The page size is fixed at 10 items.
        ApiRequest request = SubscribeFactory.buildSubscribeRequest(userKey, pageNumber, 10);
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
        // When "data" is absent this is null. The next line then throws, and handleResponse
        // catches it and reports it.
        final JSONObject data =
                dataDecompress ? response.optJSONObject("data") : response;
        final JSONArray list = data.getJSONArray("list");

        if (list.length() <= 0) {
            BaseApplication application = BaseApplication.getInstance();
            // The empty-list message comes from the no_trace_drama_data string resource. No result
            // is notified and the page does not advance.
            notifyCodeError(application.getResources().getString(R.string.no_trace_drama_data));
        } else {
            for (int i = 0; i < list.length(); i++) {
                final JSONObject item = list.getJSONObject(i);

                dispatchData(
                        SubscribeFeedConfig.feedTypeOf(item.optString("tpl_name")),
                        item
                );
            }
            // For example, after pn=1 has been dispatched, the next load-more sends pn=2.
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
