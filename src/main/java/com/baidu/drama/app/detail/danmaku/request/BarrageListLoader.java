/*
 * Fetches a batch of danmaku for a video from the interact/barragelist endpoint, acting as a
 * DanmakuProvider, and hands the parsed DanmakuListModel or an error to the given listener. The
 * request carries the playback position, a fixed count of 200 and the interval that getInterval
 * reports.
 */
package com.baidu.drama.app.detail.danmaku.request;

import android.util.Pair;

import com.baidu.barrage.source.controller.DanmakuProvider;
import com.baidu.barrage.source.remote.callback.DanmakuListener;
import com.baidu.barrage.source.model.DanmakuData;
import com.baidu.drama.app.api.LoginRetryCallback;
import com.baidu.drama.app.detail.danmaku.model.Danmaku;
import com.baidu.drama.app.detail.danmaku.model.DanmakuListModel;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BarrageListLoader implements DanmakuProvider {

    @Override
    public void loadBarrageList(final String vid, final int playAt, final DanmakuListener listener) {
        ApiRequest request = buildListParams(vid, playAt);
        ApiClient.getInstance().send(request, new LoginRetryCallback(new ResultListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                DanmakuData<Danmaku> data = new DanmakuListModel();
                data.parseFromJson(jsonObject);


                // The null check comes first because getErrno can return null, and comparing null
                // with 0 would throw on unboxing; any absent or non-zero errno is treated as an
                // error.
                if (data.getErrno() != null && data.getErrno() == 0) {
                    listener.onSuccess(data);
                } else {
                    // Both failure paths pass the same "error" text, so callers cannot tell a
                    // server error from a transport failure.
                    listener.onError("error");
                }
            }

            @Override
            public void onFailure(Exception e) {
                listener.onError("error");
            }
        }, null));
    }

    private ApiRequest buildListParams(final String vid, final int playAt) {
        return new ApiRequest() {

            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> parameters = new ArrayList<>();
                parameters.add(Pair.create("vid", vid));
                parameters.add(Pair.create("playat", String.valueOf(playAt)));
                parameters.add(Pair.create("count", String.valueOf(200)));
                // getInterval is the single source for this parameter, so a subclass that
                // overrides it changes both the request and the value the provider reports.
                parameters.add(Pair.create("interval", String.valueOf(getInterval())));

                return parameters;
            }

            @Override
            public String getPath() {
                return "interact/barragelist";
            }
        };
    }

    @Override
    public int getInterval() {
        return 10;
    }
}
