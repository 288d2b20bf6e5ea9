/*
 * Builds the profile feed task and the "user/profile" request that it sends.
 */
package com.baidu.drama.app.my.info;

import android.text.TextUtils;
import android.util.Pair;

import com.baidu.drama.app.feed.framework.RefreshTask;

import common.network.mvideo.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public class ProfileFeedFactory {

    public static RefreshTask createProfileFeed(String userKey, boolean isMine) {
        return new ProfileFeed(userKey, isMine);
    }

    public static ApiRequest createProfileRequest(final String userKey, final boolean isMine) {
        return new ApiRequest() {
            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> parameters = new ArrayList<>();

                // "vc"="mine" is always sent. "uk" is added only for another user's profile with a
                // non-empty key. For example, isMine=false with an empty userKey sends only vc.
                parameters.add(Pair.create("vc", "mine"));
                if (!isMine && !TextUtils.isEmpty(userKey)) {
                    parameters.add(Pair.create("uk", userKey));
                }

                return parameters;
            }

            @Override
            public String getPath() {
                return "user/profile";
            }
        };
    }
}
