/*
 * Fetches one dynamic post from "media/dynamicDetail" with its id as "dt_id", turns the "data"
 * object into a GraphicEntity whose type comes from "tpl_name", and reports the result to the
 * activity's DetailLoadCallback. The listener is wrapped in LoginRetryCallback with a
 * LoginCallback whose methods do nothing.
 */
package com.baidu.drama.app.dynamics.detail;

import android.util.Pair;

import com.baidu.drama.app.api.LoginRetryCallback;
import com.baidu.drama.app.dynamics.entity.GraphicEntity;
import com.baidu.drama.app.dynamics.itemtype.DynamicTypeList;
import com.baidu.drama.app.login.LoginCallback;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailRequest {

    public static void requestDetail(final String dynamicId,
                                     final DynamicDetailActivity.DetailLoadCallback callback) {
        ApiRequest request = buildRequest(dynamicId);
        ApiClient.getInstance().send(request, new LoginRetryCallback(new ResultListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // A nonzero errno reports a failure. A missing "data" object, or a missing
                    // "errno" (JSONException) calls neither callback, so the page stays in its
                    // loading state.
                    if (jsonObject.getInt("errno") == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data == null) {
                            return;
                        }
                        // The author object is copied under "user_info" before parsing. If
                        // "author_info" is missing, putting null removes any existing "user_info"
                        // key.
                        JSONObject userInfo = data.optJSONObject("author_info");
                        try {
                            data.put("user_info", userInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // optString returns an empty string when "tpl_name" is absent, and that
                        // empty name is still passed to getTypeId.
                        String tplName = data.optString("tpl_name");
                        callback.onLoadSucceeded(new GraphicEntity(DynamicTypeList
                                .Companion.getTypeId(tplName))
                                .fillFromJson(data));
                    } else {
                        callback.onLoadFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed request reports a failure to the activity, as a nonzero errno does.
                callback.onLoadFailed();
            }
        }, new LoginCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onCancel() {

            }
        }));
    }

    /**
     * Builds a request whose only parameter is "dt_id". A null id from a missing intent extra is
     * sent as given.
     */
    private static ApiRequest buildRequest(final String id) {
        return new ApiRequest() {

            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> param = new ArrayList<>();
                param.add(Pair.create("dt_id", id));
                return param;
            }

            @Override
            public String getPath() {
                return "media/dynamicDetail";
            }
        };
    }

}
