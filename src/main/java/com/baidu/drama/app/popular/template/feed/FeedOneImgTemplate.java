/*
 * Pairs one feed card layout with its parser: parseItem turns server JSON into a DramaItemEntity
 * tagged with a feed type, and createViewHolder builds the OneImgCardHolder that shows it, using
 * the factory's feed action.
 */
package com.baidu.drama.app.popular.template.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.drama.app.popular.entity.template.DramaItemEntity;
import com.baidu.drama.app.popular.template.FeedTypeConfig;
import com.baidu.drama.app.popular.template.card.OneImgCardHolder;
import com.baidu.mv.drama.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedOneImgTemplate extends FeedItemFactory {

    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        // Parent gives layout params only; the view is returned unattached for the caller to
        // place.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_one_img_holder, parent, false);
        return new OneImgCardHolder(getFeedAction(), itemView);
    }

    @Override
    public FeedItem parseItem(JSONObject data) throws JSONException {
        // Builds the entity with its FeedTypeConfig type first, then fills it from the JSON;
        // errors propagate.
        return new DramaItemEntity(FeedTypeConfig.feedTypeOf("hotfeed_drama_one_columns"))
                .parseOneColumn(data);
    }
}
