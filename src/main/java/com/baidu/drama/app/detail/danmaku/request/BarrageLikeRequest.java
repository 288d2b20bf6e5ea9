/*
 * Sends a like request for a danmaku reply to the interact/barragelike endpoint and reports
 * success or error, with no payload, to a BarrageLikeView callback. buildLikeParams supplies the
 * path and parameters, and the response is judged only by its errno field.
 */
package com.baidu.drama.app.detail.danmaku.request;

import android.text.TextUtils;
import android.util.Pair;

import com.baidu.drama.app.api.LoginRetryCallback;
import com.baidu.drama.app.detail.danmaku.draw.BarrageLikeView;
import com.baidu.drama.app.login.LoginCallback;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BarrageLikeRequest {

    public static void sendLike(final String replyId,
                                final String vid,
                                final String type,
                                final String undoType,
                                final BarrageLikeView.LikeRequestCallback callback) {
        ApiRequest request = buildLikeParams(replyId, vid, type, undoType);
        ApiClient.getInstance().send(request, new LoginRetryCallback(new ResultListener() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // errno "0" marks a successful request
                if ("0".equals(jsonObject.optString("errno"))) {
                    callback.onSuccess();
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // The exception is dropped, so transport failures carry no detail to the caller.
                callback.onError();
            }
        }, new LoginCallback() {
            // Both login hooks are empty, so a login outcome triggers nothing here.
            @Override
            public void onSuccess() {

            }

            @Override
            public void onCancel() {

            }
        }));
    }

    private static ApiRequest buildLikeParams(final String replyId, final String vid, final String type, final String undoType) {
        return new ApiRequest() {

            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> parameters = new ArrayList<>();
                // reply_id and vid are added unconditionally, while type and undo_type are added
                // only when non-empty, so null and "" both leave them out.
                parameters.add(Pair.create("reply_id", replyId));
                parameters.add(Pair.create("vid", vid));

                if (!TextUtils.isEmpty(type)) {
                    parameters.add(Pair.create("type", type));
                }

                if (!TextUtils.isEmpty(undoType)) {
                    parameters.add(Pair.create("undo_type", undoType));
                }

                return parameters;
            }

            @Override
            public String getPath() {
                return "interact/barragelike";
            }
        };
    }
}
