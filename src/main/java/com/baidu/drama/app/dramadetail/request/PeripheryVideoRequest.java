/*
 * Builds the API request for a drama's periphery video list, paged with an optional tail id and a
 * result limit.
 */
package com.baidu.drama.app.dramadetail.request;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import common.network.mvideo.ApiRequest;

public class PeripheryVideoRequest {

    public static ApiRequest create(final String dramaId, final String tailId, final int limit) {
        return new ApiRequest() {

            @Override
            public String getPath() {
                return "media/peripheryVideoList";
            }

            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> params = new ArrayList<>();
                params.add(Pair.create("drama_id", dramaId));
                // tail_id is left out entirely when null or empty, while limit and vc are always
                // sent.
                if (!TextUtils.isEmpty(tailId)) {
                    params.add(Pair.create("tail_id", tailId));
                }
                params.add(Pair.create("limit", String.valueOf(limit)));
                params.add(Pair.create("vc", "dramadetail"));
                return params;
            }
        };
    }
}
