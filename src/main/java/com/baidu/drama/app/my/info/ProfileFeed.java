/*
 * Loads one user's profile with the "user/profile" request from ProfileFeedFactory. It hands the
 * data object to the RefreshTask pipeline and, when one is set, to a ProfileFeedCallback. Initial
 * load, refresh and load-more all send the same request, since the request has no page parameter.
 * LoginRetryCallback resends after a successful login and reports its hint when login is
 * cancelled. Every failure path calls notifyError and then onLoadFailed if a callback is present.
 */
package com.baidu.drama.app.my.info;

import com.baidu.drama.app.api.LoginRetryCallback;
import com.baidu.drama.app.feed.framework.RefreshTask;
import com.baidu.drama.app.login.LoginCallback;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class ProfileFeed extends RefreshTask {

    private Set<String> seenIds = new HashSet<String>();
    private String userKey;
    private boolean isMine;

    public interface ProfileFeedCallback {
        void onDataLoaded(JSONObject data);
        void onLoadFailed();
    }

    /**
     * Optional listener. Each use is guarded by a null check, so the feed still works without one.
     */
    private ProfileFeedCallback callback;

    public ProfileFeed(String userKey, boolean isMine) {
        this.userKey = userKey;
        this.isMine = isMine;
    }

    @Override
    protected void onLoadMore() {
        requestFeed();
    }

    @Override
    protected void onRefresh() {
        seenIds.clear();
        requestFeed();
    }

    @Override
    protected void onInitialLoad() {
        seenIds.clear();
        requestFeed();
    }

    private void requestFeed() {
        ApiRequest request = ProfileFeedFactory.createProfileRequest(userKey, isMine);
        // LoginRetryCallback wraps the result listener with a LoginCallback that handles responses
        // needing a login.
        ApiClient.getInstance().send(request, new LoginRetryCallback(new ResultListener() {

            @Override
            public void onSuccess(JSONObject object) {
                try {
                    handleResponse(object);
                } catch (Exception e) {
                    notifyError(e.getMessage());
                }
            }

            @Override
            public void onFailure(Exception error) {
                notifyError(error.getMessage());
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }
        }, new LoginCallback() {
            @Override
            public void onSuccess() {
                // After login it builds and sends a fresh request, going through the same
                // listeners again.
                requestFeed();
            }

            @Override
            public void onCancel() {
                notifyError(LoginRetryCallback.Companion.getHint());
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }
        }));
    }

    private void handleResponse(JSONObject response) {
        // notifyEmpty runs on every response, before errno is checked.
        notifyEmpty(response);
        try {
            if (response.getInt("errno") == 0) {
                // optJSONObject yields null when "data" is absent. That null is passed on to
                // dispatchData and onDataLoaded.
                JSONObject data = response.optJSONObject("data");
                dispatchData(0, data);
                // hasMore is false because the profile arrives in a single response.
                notifyResult(false, response);

                if (callback != null) {
                    callback.onDataLoaded(data);
                }
            } else {
                // A non-zero errno, or a missing errno key caught below, shows the no-network
                // toast, reports an error and calls onLoadFailed.
                ToastUtil.showResource(R.string.no_network);
                notifyError("errno != 0");

                if (callback != null) {
                    callback.onLoadFailed();
                }
            }
        } catch (Exception ex) {
            ToastUtil.showResource(R.string.no_network);
            notifyError(ex.getMessage());

            if (callback != null) {
                callback.onLoadFailed();
            }
        }
    }



    public void setCallback(ProfileFeedCallback callback) {
        this.callback = callback;
    }
}
