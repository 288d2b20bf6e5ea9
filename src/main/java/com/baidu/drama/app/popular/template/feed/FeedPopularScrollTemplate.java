/*
 * Pairs one feed card layout with its parser: parseItem turns server JSON into a DramaStripEntity
 * tagged with the "hotfeed_drama_multi_episode" feed type, and createViewHolder builds the
 * PopularHeaderHolder that shows it, with the factory's feed action.
 */
package com.baidu.drama.app.popular.template.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.drama.app.popular.entity.template.DramaStripEntity;
import com.baidu.drama.app.popular.template.FeedTypeConfig;
import com.baidu.drama.app.popular.template.card.PopularHeaderHolder;
import com.baidu.mv.drama.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedPopularScrollTemplate extends FeedItemFactory {

    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        // The parent is used for layout params only; false leaves the view unattached for the
        // caller.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_popular_scroll_holder, parent, false);
        return new PopularHeaderHolder(getFeedAction(), itemView);
    }

    @Override
    public FeedItem parseItem(JSONObject data) throws JSONException {
        // Type comes from FeedTypeConfig by key; malformed JSON surfaces as JSONException to the
        // caller.
        return new DramaStripEntity(FeedTypeConfig.feedTypeOf("hotfeed_drama_multi_episode"))
                .parseStrip(data);
    }
}
