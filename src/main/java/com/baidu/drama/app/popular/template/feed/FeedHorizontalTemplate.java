/*
 * Pairs one feed card layout with its parser: parseItem turns server JSON into a SingleDramaEntity
 * tagged with a feed type, and createViewHolder builds the PopularCardHolder that displays it,
 * handing it the factory's feed action.
 */
package com.baidu.drama.app.popular.template.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.drama.app.popular.entity.template.SingleDramaEntity;
import com.baidu.drama.app.popular.template.FeedTypeConfig;
import com.baidu.drama.app.popular.template.card.PopularCardHolder;
import com.baidu.mv.drama.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedHorizontalTemplate extends FeedItemFactory {

    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        // Uses the parent only for layout params; passing false leaves attaching the view to the
        // caller.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_horizontal_holder, parent, false);
        return new PopularCardHolder(getFeedAction(), itemView);
    }

    @Override
    public FeedItem parseItem(JSONObject data) throws JSONException {
        // The feed type is looked up in FeedTypeConfig by key; a JSONException from parsing goes
        // up to the caller.
        return new SingleDramaEntity(FeedTypeConfig.feedTypeOf("hotfeed_drama_horizontal"))
                .parseSingle(data);
    }
}
