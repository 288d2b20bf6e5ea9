/*
 * Builds episode-update feed cards: createViewHolder inflates dynamic_episode_update_holder and
 * wraps it in a DynamicEpisodeViewHolder sharing the factory's feed action, and parseItem turns
 * one JSON object into an EpisodeDynamicEntity tagged with the type id registered under
 * "dynamic_episode".
 */
package com.baidu.drama.app.dynamics.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.dynamics.card.DynamicEpisodeViewHolder;
import com.baidu.drama.app.dynamics.entity.EpisodeDynamicEntity;
import com.baidu.drama.app.dynamics.itemtype.DynamicTypeList;
import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.mv.drama.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 剧集更新 view & entity 生产工厂
 */
public class EpisodeUpdateFactory extends FeedItemFactory {
    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false, so the inflated root takes the parent's layout params but is not
        // added to the parent here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_episode_update_holder,
                parent, false);
        return new DynamicEpisodeViewHolder(getFeedAction(), view);
    }

    @Override
    public FeedItem parseItem(JSONObject obj) throws JSONException {
        // The type id is looked up by name on every parse, so it must match the name this factory
        // is registered under.
        return new EpisodeDynamicEntity(DynamicTypeList.Companion.getTypeId("dynamic_episode"))
                .parseEpisode(obj);
    }
}
