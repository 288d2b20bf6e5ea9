/*
 * Loads a user's published works from "user/publishList" in pages of 10. Each item is dispatched
 * with a type that PublishFeedConfig derives from its "tpl_name". Initial load and refresh reset
 * pageNumber to 1, and load-more requests the current value. parseList advances pageNumber only
 * after a non-empty page. Empty results show tab-config text on the user's own profile and a fixed
 * message otherwise. A non-zero errno or a parse failure shows the no-network toast and reports an
 * error.
 */
package com.baidu.drama.app.my.loader;

import android.text.TextUtils;

import com.baidu.drama.app.feed.framework.FeedAction;
import com.baidu.drama.app.feed.framework.RefreshTask;
import com.baidu.drama.app.my.entity.TabConfigInfo;
import com.baidu.drama.app.my.feed.PublishFeedConfig;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishFeed extends RefreshTask {

    /**
     * The 1-based number of the next page to request. It is reset to 1 on initial load and on
     * refresh.
     */
    private int pageNumber = 1;
    private final FeedAction container;
    private String userKey;
    private boolean isMine;
    private TabConfigInfo tabConfig;

    public PublishFeed(FeedAction container, String userKey, boolean isMine, TabConfigInfo tabConfig) {
        this.container = container;
        this.userKey = userKey;
        this.isMine = isMine;
        this.tabConfig = tabConfig;
    }

    @Override
    protected void onLoadMore() {
        requestPublishList();
    }

    @Override
    protected void onRefresh() {
        pageNumber = 1;
        requestPublishList();
    }

    @Override
    protected void onInitialLoad() {
        pageNumber = 1;
        requestPublishList();
    }

    private void requestPublishList() {
        // The page size is fixed at 10 items.
        ApiRequest request = PublishFeedFactory.buildPublishRequest(userKey, isMine, pageNumber, 10);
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
                // Passing true means the list is read from the response's "data" object.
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
            if (isMine && tabConfig != null) {
                if (tabConfig != null) {
                    String text = tabConfig.getText();
                    String url = tabConfig.getUrl();
                    // Joins the text and url on separate lines. Text A with url B gives "A\nB",
                    // url alone gives "\nB", and when both are empty nothing is reported.
                    StringBuffer toWatchListContent = new StringBuffer();
                    if (!TextUtils.isEmpty(text)) {
                        toWatchListContent.append(text);
                    }
                    if (!TextUtils.isEmpty(url)) {
                        toWatchListContent.append("\n");
                        toWatchListContent.append(url);
                    }
                    if (!TextUtils.isEmpty(toWatchListContent.toString())) {
                        notifyCodeError(toWatchListContent.toString());
                    }
                }
            } else {
                // Reached for another user's profile, or for the user's own profile when tabConfig
                // is null.
                notifyCodeError("TA还没发布过作品");
            }
        } else {
            for (int i = 0; i < list.length(); i++) {
                final JSONObject item = list.getJSONObject(i);

                // optString gives an empty string when "tpl_name" is missing, and that empty
                // string is what gets mapped to a type.
                dispatchData(
                        PublishFeedConfig.feedTypeOf(item.optString("tpl_name")),
                        item
                );
            }
            // Advancing after the dispatch makes the next load-more ask for the following page.
            // For example, after pn=1 it asks for pn=2.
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
