/*
 * Supplies the feed card for vertical search results: its view holder inflates the
 * left-vertical-image layout and wraps it in a SearchViewHolder with this factory's feed action.
 * Each JSON item is parsed into a SearchVideoEntity tagged with the feed type registered under
 * "search_drama_vertical".
 */
package com.baidu.drama.app.search.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.drama.app.popular.template.FeedTypeConfig;
import com.baidu.drama.app.search.result.SearchVideoEntity;
import com.baidu.drama.app.search.view.SearchViewHolder;
import com.baidu.mv.drama.R;

import org.json.JSONObject;

public class SearchVerticalCard extends FeedItemFactory {
    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.feed_left_vertical_img_holder, parent, false);
        return new SearchViewHolder(getFeedAction(), convertView);
    }

    @Override
    public FeedItem parseItem(JSONObject data) {
        // A new entity is built for every item, so parsed items share no state.
        return new SearchVideoEntity(FeedTypeConfig.feedTypeOf("search_drama_vertical")).parseItem(data);
    }
}
