/*
 * Sends an exception report to the server on the system/excprpt path, passing the type and data
 * strings as request parameters.
 */
package com.baidu.drama.app.detail.report;

import android.util.Pair;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExceptionReporter {
    public static String VIDEO_PLAY_ERROR = "videoPlayError";

    /**
     * Parameters are built when the client asks for them, from the captured arguments; success is
     * ignored and failures only print a stack trace, so the caller gets no result or error back.
     */
    public static void reportException(final String excType, final String excData) {
        ApiRequest request = new ApiRequest() {
            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> params = new ArrayList<>();
                params.add(Pair.create("api_name", "excprpt"));
                params.add(Pair.create("excp_type", excType));
                params.add(Pair.create("excp_data", excData));
                return params;
            }

            @Override
            public String getPath() {
                return "system/excprpt";
            }
        };
        ApiClient.getInstance().send(request, new ResultListener() {
            @Override
            public void onSuccess(JSONObject result) {

            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }
}
