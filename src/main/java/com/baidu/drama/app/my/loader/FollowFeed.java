/*
 * Pages through a user's follow list from "/user/followlist" and dispatches each entry as item
 * type 1. pageNumber starts at 1 and advances only after a non-empty page has been dispatched, so
 * retrying an empty or failed page asks for the same page again. Initial load and load-more both
 * request the current page. onRefresh does nothing, so a refresh sends no request and keeps the
 * page count. LoginRetryCallback resends after a successful login and reports its hint when login
 * is cancelled.
 */
package com.baidu.drama.app.my.loader;

import android.util.Pair;

import com.baidu.drama.Application;
import com.baidu.drama.app.api.LoginRetryCallback;
import com.baidu.drama.app.feed.framework.FeedAction;
import com.baidu.drama.app.feed.framework.RefreshTask;
import com.baidu.drama.app.follow.FollowDelegates;
import com.baidu.drama.app.login.LoginCallback;
import com.baidu.mv.drama.R;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowFeed extends RefreshTask {
    /**
     * The 1-based number of the next page to request.
     */
    private int pageNumber;
    private String userId;
    private FeedAction container;
    private String userKey;
    private FollowDelegates followListener;
    private boolean isLoading = false;

    public FollowFeed(
            String userId, FollowDelegates followListener,
            String userKey, FeedAction container
    ) {
        this.pageNumber = 1;
        this.userId = userId;
        this.followListener = followListener;
        this.userKey = userKey;
        this.container = container;
    }

    @Override
    protected void onLoadMore() {
        requestFollows();
    }

    @Override
    protected void onInitialLoad() {
        requestFollows();
    }

    private void requestFollows() {
        // The request captures pageNumber when it is built.
        ApiRequest request = buildFollowRequest(pageNumber, userKey);
        ApiClient.getInstance().send(request, new LoginRetryCallback(new ResultListener() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // getJSONObject throws when "data" is missing. The catch then reports the
                    // message and skips notifyEmpty.
                    JSONObject data = object.getJSONObject("data");
                    notifyEmpty(object);
                    // Any positive has_more means more pages. For example, 1 or 3 gives true and 0
                    // gives false.
                    boolean hasMore = data.getInt("has_more") > 0;
                    JSONArray jsonArray = data.getJSONArray("follow_list");
                    if (jsonArray.length() <= 0) {
                        // 没关注
                        String tips = Application.getInstance().getString(R.string.follow_no_data);
                        // An empty list shows the no-follows text with the same drawable the fans
                        // list uses. No result is notified and the page does not advance.
                        notifyCode(tips, R.drawable.fans_no_data);
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // optJSONObject yields null for an entry that is not an object, and
                            // that null is still dispatched.
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            dispatchData(1, jsonObject);
                        }
                        notifyResult(hasMore, object);
                        // For example, once page 2 has been dispatched, the next load-more sends
                        // pn=3.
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
                // After login it builds the request again with the current pageNumber.
                requestFollows();
            }

            @Override
            public void onCancel() {
                notifyError(LoginRetryCallback.Companion.getHint());
            }
        }));
    }

    private ApiRequest buildFollowRequest(final int pageNumber, final String userKey) {

        return new ApiRequest() {
            @Override
            public String getPath() {
                return "/user/followlist";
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

    @Override
    protected void onRefresh() {

    }
}
