/*
 * Builds the API request for one page of drama detail data, sending the drama id, page number,
 * page size and a fixed "vc" value.
 */
package com.baidu.drama.app.dramadetail.request;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import common.network.mvideo.ApiRequest;

public class DramaDetailRequest {

    public static ApiRequest create(final String dramaId, final int pn, final int rn) {
        return new ApiRequest() {

            @Override
            public String getPath() {
                return "media/dramaDetail";
            }

            // The list is rebuilt on every call from the captured arguments, and the ints are sent
            // as decimal strings; for example, pn 2 becomes "2".
            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> params = new ArrayList<>();
                params.add(Pair.create("drama_id", dramaId));
                params.add(Pair.create("pn", String.valueOf(pn)));
                params.add(Pair.create("rn", String.valueOf(rn)));
                params.add(Pair.create("vc", "dramadetail"));
                return params;
            }
        };
    }
}
