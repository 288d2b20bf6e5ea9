/*
 * Flips the subscription state of a drama item through the interact/subscribe endpoint and reports
 * the outcome to a SubscribeCallback. The request asks for the opposite of the item's current
 * isSubscribed value. LoginRetryCallback wraps the result listener: a successful login calls
 * toggleSubscribe again with the same item, and a cancelled login reports code 102001. Failure
 * codes separate a nonzero errno (8), an exception while handling the response (1) and a transport
 * failure (3).
 */
package com.baidu.drama.app.popular.tabcolor;

import android.util.Pair;

import com.baidu.drama.Application;
import com.baidu.drama.app.api.LoginRetryCallback;
import com.baidu.drama.app.detail.entity.SubscribeInfo;
import com.baidu.drama.app.login.LoginCallback;
import com.baidu.mv.drama.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

public class SubscribeHelper {

    public static void toggleSubscribe(SubscribeInfo subscribeInfo, SubscribeCallback callback) {
        if (subscribeInfo == null) {
            return;
        }
        final SubscribeInfo info = subscribeInfo;
        final SubscribeCallback cb = callback;
        // op is captured once per call, so the retry after login recomputes it from the item's
        // state at that moment.
        final boolean op = !info.isSubscribed();
        ApiRequest request = buildSubscribeRequest(op, info.getId());
        ApiClient.getInstance().send(request, new LoginRetryCallback(new ResultListener() {

                    @Override
                    public void onSuccess(JSONObject resultJson) {
                        try {
                            int errno = resultJson.optInt("errno");
                            if (errno == 0) {
                                // Local state changes only on errno 0. It is set from op, the
                                // requested action.
                                info.setSubscribe(op ? 1 : 0);
                                cb.onSuccess(resultJson.optString("errmsg"));
                            } else {
                                cb.onFailure(8, resultJson.optString("errmsg"));
                            }
                        } catch (Exception e) {
                            // Any exception thrown while reading the response, or inside the
                            // callback's own onSuccess, ends here with code 1.
                            cb.onFailure(1, getSubscribeFailMessage(op));
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        cb.onFailure(3, getSubscribeFailMessage(op));
                    }
                },
                new LoginCallback() {
                    @Override
                    public void onSuccess() {
                        toggleSubscribe(info, cb);
                    }

                    @Override
                    public void onCancel() {
                        if (cb != null) {
                            cb.onFailure(102001, LoginRetryCallback.Companion.getHint());
                        }
                    }
                }));
    }

    private static String getSubscribeFailMessage(boolean op) {
        // op 为 true 时订阅，false 时取消订阅
        return op ?
                Application.getInstance().getResources().getString(R.string.subscribe_drama_fail) :
                Application.getInstance().getResources().getString(R.string.cancel_subscribe_drama_fail);
    }

    private static ApiRequest buildSubscribeRequest(final boolean op, final String id) {
        return new ApiRequest() {
            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> params = new ArrayList<>();
                params.add(Pair.create("id", id));
                // op_type 1 requests a subscribe and 2 an unsubscribe, following op.
                params.add(Pair.create("op_type", op ? "1" : "2"));
                return params;
            }

            @Override
            public String getPath() {
                return "interact/subscribe";
            }
        };
    }

    public interface SubscribeCallback {
        void onSuccess(String msg);
        void onFailure(int code, String msg);
    }
}
