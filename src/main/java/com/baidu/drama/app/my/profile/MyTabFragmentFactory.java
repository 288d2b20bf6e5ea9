/*
 * Maps a tab type string to the fragment that shows it, handing the same bundle, and for all but
 * one case the callback, to that fragment's factory method.
 */
package com.baidu.drama.app.my.profile;

import android.os.Bundle;

import com.baidu.drama.app.dynamics.ui.DynamicListFragment;
import com.baidu.drama.app.popular.callback.PopularCallback;
import com.baidu.drama.infrastructure.fragment.FeedFragment;

public class MyTabFragmentFactory {

    /**
     * create tab fragment
     * @param type tab type
     * @param extras bundle
     * @param callback popular widget callback
     * @return FeedFragment, or null for an unknown type
     */
    public static FeedFragment createTabFragment(String type, Bundle extras, PopularCallback callback) {
        FeedFragment fragment = null;
        // A switch on a String throws NullPointerException when type is null.
        switch (type) {
            case "publish":
                // A missing "isMine" entry counts as false, giving OtherUserWorksFragment.
                if (extras.getBoolean("isMine", false)) {
                    fragment = MyWorksFragment.newInstance(extras, callback);
                } else {
                    fragment = OtherUserWorksFragment.newInstance(extras, callback);
                }
                break;
            case "subscribe":
                fragment = MySubscribeFragment.newInstance(extras, callback);
                break;
            case "watchlist":
                fragment = MyHistoryFragment.newInstance(extras, callback);
                break;
            case "dynamiclist":
                // This branch receives only the bundle; the callback is not passed on.
                fragment = DynamicListFragment.Factory.createWithArgs(extras);
                break;
            default:
                break;
        }
        return fragment;
    }
}
