/*
 * Sends a one-parameter login report to the server and calls back when the request ends, whether
 * it succeeded or failed, so the caller's follow-up never depends on the report's outcome.
 */
package com.baidu.drama.app.login;

import android.util.Pair;

import com.baidu.hao123.framework.utils.LogUtils;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class LoginReport {

    private static String TAG = "LoginReport";

    static void report(final ReportCallback callback) {
        ApiRequest reportRequest = buildReportRequest();
        ApiClient.getInstance().send(reportRequest, new ResultListener() {
            @Override
            public void onSuccess(JSONObject json) {
                // Only the server's errmsg is logged; nothing else in the response is used.
                LogUtils.d(TAG, json.optString("errmsg"));
                if (callback != null) {
                    callback.onReported();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed request still calls onReported, matching the success path.
                LogUtils.d(TAG, e.getMessage());
                if (callback != null) {
                    callback.onReported();
                }
            }
        });
    }

    static interface ReportCallback {

        void onReported();
    }

    /**
     * The request holds only the path system/report and one parameter, report_type=login.
     */
    static ApiRequest buildReportRequest() {
        return new ApiRequest() {
            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> parameters = new ArrayList<>();
                parameters.add(Pair.create("report_type", "login"));
                return parameters;
            }

            @Override
            public String getPath() {
                return "system/report";
            }
        };
    }
}
