/*
 * Builds periphery feed cards: createViewHolder inflates dynamic_episode_update_holder and wraps
 * it in a DynamicEpisodeUpdateHolder with the factory's feed action, and parseItem fills a
 * PeripheryDynamicEntity tagged with the "dynamic_periphery" type id.
 */
package com.baidu.drama.app.dynamics.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.dynamics.card.DynamicEpisodeUpdateHolder;
import com.baidu.drama.app.dynamics.entity.PeripheryDynamicEntity;
import com.baidu.drama.app.dynamics.itemtype.DynamicTypeList;
import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.mv.drama.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 剧周边 view & entity 生产工厂
 */
public class PeripheryFactory extends FeedItemFactory {
    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        // Reuses the layout that EpisodeUpdateFactory inflates, but binds it through a different
        // holder class, so the layout must suit both holders.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_episode_update_holder,
                parent, false);
        return new DynamicEpisodeUpdateHolder(getFeedAction(), view);
    }

    @Override
    public FeedItem parseItem(JSONObject obj) throws JSONException {
        // Any JSONException thrown while parsing propagates to the caller.
        return new PeripheryDynamicEntity(DynamicTypeList.Companion.getTypeId("dynamic_periphery"))
                .parsePeriphery(obj);
    }
}
