/*
 * Fetches the discovery section from the search plaza endpoint and hands its "search_discovery"
 * object to a callback; parseDiscoveryList then pulls out the item list and saves the section
 * title for SearchCommonConfig.getRecommend.
 */
package com.baidu.drama.app.search.result2;

import android.util.Pair;

import com.baidu.drama.app.search.config.SearchCommonConfig;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchDiscoveryLoader {

    public static void loadDiscovery(final SearchResultLoader.DiscoveryCallback discoveryCallback) {
        ApiRequest request = buildRequest();

        ApiClient.getInstance().send(request, new ResultListener() {
            @Override
            public void onSuccess(JSONObject json) {
                // A null body returns silently, so the callback gets neither onDiscovery nor
                // onError.
                if (json == null) {
                    return;
                }
                try {
                    JSONObject data = json.optJSONObject("data");
                    // A response without "data" throws a NullPointerException here, which the
                    // catch turns into onError; a missing "search_discovery" is passed on as null.
                    JSONObject searchDiscovery = data.optJSONObject("search_discovery");
                    discoveryCallback.onDiscovery(searchDiscovery);
                } catch (Exception e) {
                    discoveryCallback.onError();
                }

            }

            @Override
            public void onFailure(Exception exception) {
                discoveryCallback.onError();
            }
        });
    }

    private static ApiRequest buildRequest() {
        return new ApiRequest() {

            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> list = new ArrayList<>();
                return list;
            }

            @Override
            public String getPath() {
                return "/search/plaza";
            }
        };
    }

    public static JSONArray parseDiscoveryList(JSONObject discoveryObj) {
        // A null discoveryObj throws on the first call and yields null; a missing title is saved
        // as an empty string.
        try {
            String title = discoveryObj.optString("title");
            SearchCommonConfig.saveRecommend(title);
            return discoveryObj.optJSONArray("list");
        } catch (Exception e) {
            return null;
        }
    }
}
