/*
 * Builds rows for the subscribe_drama_normal type. parseItem reads JSON into a PopularContinueItem
 * carrying that type's registered view type. createViewHolder inflates the row layout and hands
 * it, together with the feed action, to a DramaItemHolder that does all the binding.
 */
package com.baidu.drama.app.my.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.drama.app.popular.entity.PopularContinueItem;
import com.baidu.drama.app.popular.template.card.DramaItemHolder;
import com.baidu.mv.drama.R;

import org.json.JSONObject;

public class TraceFeedFactory extends FeedItemFactory {
    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.trace_feed_scroll_holder, parent, false);
        return new DramaItemHolder(getFeedAction(), view);
    }

    @Override
    public FeedItem parseItem(JSONObject jsonObject) {
        return new PopularContinueItem(SubscribeFeedConfig.feedTypeOf("subscribe_drama_normal")).parseItem(jsonObject);
    }
}
