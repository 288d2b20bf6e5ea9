/*
 * Pairs one feed card layout with its parser: parseItem turns server JSON into a DramaGroupEntity,
 * and createViewHolder builds the DramaItemHolder that shows it, using the factory's feed action.
 */
package com.baidu.drama.app.popular.template.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.drama.app.my.feed.SubscribeFeedConfig;
import com.baidu.drama.app.popular.entity.template.DramaGroupEntity;
import com.baidu.drama.app.popular.template.card.DramaItemHolder;
import com.baidu.mv.drama.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedTraceScrollTemplate extends FeedItemFactory {

    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        // Inflated with the parent's layout params but not attached; the caller attaches the
        // returned view.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trace_feed_scroll_holder, parent, false);
        return new DramaItemHolder(getFeedAction(), itemView);
    }

    @Override
    public FeedItem parseItem(JSONObject data) throws JSONException {
        // Unlike the other popular-feed templates, the feed type is looked up in
        // SubscribeFeedConfig rather than FeedTypeConfig; JSON errors propagate.
        return new DramaGroupEntity(SubscribeFeedConfig.feedTypeOf(
            "hotfeed_drama_subscribe")).parseGroup(data);
    }
}
