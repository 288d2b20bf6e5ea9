/*
 * Reports one viewing position to the server on the system/report path, packing the ids and play
 * time into a JSON object sent as the watch_info parameter. Success is ignored and failures are
 * only printed.
 */
package com.baidu.drama.app.detail.report;

import android.util.Pair;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 观看情况上报
 */
public class WatchReporter {
    public static void reportWatch(final String dramaId, final String episodeId, final String nodeId, final double playAt) {
        ApiRequest request = new ApiRequest() {
            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> params = new ArrayList<>();
                JSONObject watchInfo = new JSONObject();
                // If a put throws, the object keeps the fields added before it and is still sent.
                try {
                    watchInfo.put("drama_id", dramaId);
                    watchInfo.put("episode_id", episodeId);
                    watchInfo.put("node_id", nodeId);
                    watchInfo.put("play_at", playAt);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Wrapped in an array, so watch_info is a JSON list even for one entry, e.g.
                // [{"drama_id":…,"play_at":12.5}].
                JSONArray watchArray = new JSONArray();
                watchArray.put(watchInfo);

                params.add(Pair.create("watch_info", watchArray.toString()));
                return params;
            }

            @Override
            public String getPath() {
                return "system/report";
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
