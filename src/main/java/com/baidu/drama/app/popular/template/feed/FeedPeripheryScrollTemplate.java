/*
 * Pairs one feed card layout with its parser: parseItem builds an ExpandableDramaEntity tagged
 * with the "hotfeed_drama_periphery" feed type, and createViewHolder creates the TplHScrollHolder
 * that displays it, wired to the factory's feed action.
 */
package com.baidu.drama.app.popular.template.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.drama.app.popular.entity.template.ExpandableDramaEntity;
import com.baidu.drama.app.popular.template.FeedTypeConfig;
import com.baidu.drama.app.popular.template.card.TplHScrollHolder;
import com.baidu.mv.drama.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedPeripheryScrollTemplate extends FeedItemFactory {

    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        // Inflated with the parent's layout params but left detached; attaching is up to the
        // caller.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_periphery_scroll_holder, parent, false);
        return new TplHScrollHolder(getFeedAction(), itemView);
    }

    @Override
    public FeedItem parseItem(JSONObject data) throws JSONException {
        // The entity is created with its type, then filled from the JSON; a JSONException passes
        // through.
        return new ExpandableDramaEntity(FeedTypeConfig.feedTypeOf(
                "hotfeed_drama_periphery")).parseExpandable(data);
    }
}
