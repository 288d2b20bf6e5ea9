/*
 * Sends a share record to the interact/share API path with the shared item's id and type, and
 * ignores the outcome.
 */
package com.baidu.drama.app.share;

import android.util.Pair;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareReporter {

    public static void reportShare(String id, String type) {
        ApiRequest request = buildRequest(id, type);
        // Fire-and-forget: the response's data object is read but discarded, a missing one is
        // swallowed, and failures are ignored, so callers never learn whether the report arrived.
        ApiClient.getInstance().send(request, new ResultListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    response.getJSONObject("data");
                } catch (Exception e) {
                    // no op
                }
            }

            @Override
            public void onFailure(Exception e) {
                // no op
            }
        });
    }

    private static ApiRequest buildRequest(final String id, final String type) {
        return new ApiRequest() {
            @Override
            public String getPath() {
                return "interact/share";
            }

            @Override
            public List<Pair<String, String>> getParameters() {
                // Parameters go in as share_type then share_id; a null id or type is passed along
                // as is.
                List<Pair<String, String>> list = new ArrayList<>();
                list.add(Pair.create("share_type", type));
                list.add(Pair.create("share_id", id));
                return list;
            }
        };
    }
}
