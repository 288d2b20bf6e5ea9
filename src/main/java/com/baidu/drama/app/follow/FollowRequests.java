/*
 * Toggles whether the current user follows an author. toggleFollow picks the operation from the
 * author's isFans flag, sends it to "interact/follow" through ApiClient wrapped in a
 * LoginRetryCallback, flips the flag only when the server answers errno 0, and reports success or
 * a numbered failure to the FollowCallback.
 */
package com.baidu.drama.app.follow;

import android.util.Pair;

import com.baidu.drama.Application;
import com.baidu.drama.app.api.LoginRetryCallback;
import com.baidu.drama.app.follow.entity.FollowInfo;
import com.baidu.drama.app.login.LoginCallback;
import com.baidu.hao123.framework.widget.ToastUtil;
import com.baidu.mv.drama.R;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FollowRequests {

    public static void toggleFollow(final FollowInfo followUser, final FollowCallback callback) {
        // Captured before sending, so the reply is judged against the state that chose the
        // operation.
        final boolean wasFans = followUser.getAuthorInfo().getFollowInfo().isFans();
        // op_type is 2 when isFans is already true and 1 otherwise; e.g. isFans true sends 2, and
        // a successful reply sets isFans to false.
        final ApiRequest apiRequest = buildFollowRequest(
                wasFans ? 2 : 1,
                followUser.getAuthorInfo().getUk());
        ApiClient.getInstance().send(apiRequest,
                new LoginRetryCallback(new ResultListener() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        try {
                            // A nonzero errno leaves the flag unchanged and reports code 8 with
                            // the server's errmsg.
                            if (object.optInt("errno") == 0) {
                                followUser.getAuthorInfo().getFollowInfo()
                                        .setFans(!wasFans);
                                callback.onSuccess();
                            } else {
                                callback.onFailure(8, object.optString("errmsg"));
                            }
                        } catch (Exception e) {
                            // If handling the reply throws, the caller gets code 1 with a fixed
                            // failure message.
                            try {
                                callback.onFailure(1, "请求失败");
                            } catch (Exception error) {
                                callback.onFailure(1, "请求失败");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        // Network failure reports code 3; the flag was not flipped, so isFans
                        // still shows which operation was tried and picks the cancel-follow or
                        // follow failure toast.
                        callback.onFailure(3, "请求失败");
                        if (followUser.getAuthorInfo().getFollowInfo().isFans()) {
                            ToastUtil.showText(Application.getInstance().getResources().getString(R.string.cancel_follow_failed));
                        } else {
                            ToastUtil.showText(Application.getInstance().getResources().getString(R.string.follow_failed));
                        }
                    }
                }, new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        // After a successful login the whole toggle runs again, re-reading isFans
                        // to choose the operation.
                        FollowRequests.toggleFollow(followUser, callback);
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            // A cancelled login reports code 102001 with the retry helper's hint
                            // text.
                            callback.onFailure(102001,
                                    LoginRetryCallback.Companion.getHint());
                        }
                    }
                }));
    }

    /**
     * Builds a request carrying the author key as "uk" and the operation as "op_type".
     */
    private static ApiRequest buildFollowRequest(final int opType, final String userKey) {
        return new ApiRequest() {
            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
                parameters.add(Pair.create("uk", userKey));
                parameters.add(Pair.create("op_type", String.valueOf(opType)));
                return parameters;
            }

            @Override
            public String getPath() {
                return "interact/follow";
            }

        };
    }

    /**
     * errorCode is 8, 1, 3 or 102001 as set in toggleFollow.
     */
    public interface FollowCallback {
        void onSuccess();

        void onFailure(int errorCode, String error);
    }
}
