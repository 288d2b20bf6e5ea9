/*
 * Pairs one feed card layout with its parser: parseItem turns server JSON into a DoubleTemplate
 * tagged with the "hotfeed_drama_two_columns" feed type, and createViewHolder builds the
 * DramaPairHolder that displays it, with the feed action.
 */
package com.baidu.drama.app.popular.template.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.drama.app.popular.entity.template.DoubleTemplate;
import com.baidu.drama.app.popular.template.FeedTypeConfig;
import com.baidu.drama.app.popular.template.card.DramaPairHolder;
import com.baidu.mv.drama.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedTwoImgTemplate extends FeedItemFactory {

    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        // Only layout params come from the parent; the view is handed back unattached.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_two_img_holder, parent, false);
        return new DramaPairHolder(getFeedAction(), itemView);
    }

    @Override
    public FeedItem parseItem(JSONObject data) throws JSONException {
        // Creates the entity with its type, then parses into it; a JSONException reaches the
        // caller.
        return new DoubleTemplate(FeedTypeConfig.feedTypeOf("hotfeed_drama_two_columns"))
                .parseDouble(data);
    }
}
