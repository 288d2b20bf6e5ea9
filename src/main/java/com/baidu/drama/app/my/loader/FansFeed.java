/*
 * Pages through a user's fans list from "/user/fansList" and dispatches each fan as item type 1.
 * pageNumber starts at 1 and advances only after a non-empty page has been dispatched, so retrying
 * an empty or failed page asks for the same page again. Initial load and load-more both request
 * the current page. Refresh sends nothing and leaves pageNumber where it is. LoginRetryCallback
 * resends after a successful login and reports its hint when login is cancelled.
 */
package com.baidu.drama.app.my.loader;

import android.util.Pair;

import com.baidu.drama.Application;
import com.baidu.drama.app.api.LoginRetryCallback;
import com.baidu.drama.app.feed.framework.FeedAction;
import com.baidu.drama.app.feed.framework.RefreshTask;
import com.baidu.drama.app.login.LoginCallback;
import com.baidu.mv.drama.R;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansFeed extends RefreshTask {

    private String userId;

    private FeedAction container;

    private String userKey;
    /**
     * The 1-based number of the next page to request.
     */
    private int pageNumber;

    public FansFeed(
            String userId,
            String userKey,
            FeedAction container
    ) {
        this.userId = userId;
        this.pageNumber = 1;
        this.userKey = userKey;
        this.container = container;
    }

    @Override
    protected void onLoadMore() {
        requestFans();
    }

    @Override
    protected void onRefresh() {
    }

    @Override
    protected void onInitialLoad() {
        requestFans();
    }

    /**
     * 请求粉丝接口
     */
    private void requestFans() {
        // The request captures pageNumber when it is built, so a later increment does not change a
        // request already sent.
        ApiRequest request = buildFansRequest(pageNumber, userKey);
        ApiClient.getInstance().send(request, new LoginRetryCallback(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // getJSONObject throws when "data" is missing. The catch then reports the
                    // message through notifyError, and notifyEmpty is not called.
                    JSONObject data = object.getJSONObject("data");
                    notifyEmpty(object);
                    // Any positive has_more means more pages. For example, 2 gives true and 0
                    // gives false.
                    boolean hasMore = data.getInt("has_more") > 0;
                    JSONArray jsonArray = data.getJSONArray("fans_list");
                    if (jsonArray.length() <= 0) {
                        // 没粉丝
                        String tips = Application.getInstance().getString(R.string.fans_no_data);
                        // An empty list shows the no-fans text and drawable. Neither notifyResult
                        // nor the page increment runs.
                        notifyCode(tips, R.drawable.fans_no_data);
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // optJSONObject yields null for an entry that is not an object, and
                            // that null is still dispatched.
                            JSONObject fanObject = jsonArray.optJSONObject(i);
                            dispatchData(1, fanObject);
                        }
                        notifyResult(hasMore, object);
                        // For example, once page 1 has been dispatched, the next load-more sends
                        // pn=2.
                        pageNumber++;
                    }
                } catch (Exception ex) {
                    notifyError(ex.getMessage());
                }
            }

            @Override
            public void onFailure(Exception error) {
                notifyError(error.getMessage());
            }
        }, new LoginCallback() {
            @Override
            public void onSuccess() {
                requestFans();
            }

            @Override
            public void onCancel() {
                notifyError(LoginRetryCallback.Companion.getHint());
            }
        }));
    }

    private ApiRequest buildFansRequest(final int pageNumber, final String userKey) {
        return new ApiRequest() {
            @Override
            public String getPath() {
                return "/user/fansList";
            }

            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> parameters = new ArrayList<>();
                parameters.add(Pair.create("uk", userKey));
                parameters.add(Pair.create("pn", String.valueOf(pageNumber)));
                return parameters;
            }
        };
    }

}
