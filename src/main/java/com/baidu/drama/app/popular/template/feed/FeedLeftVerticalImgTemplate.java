/*
 * Pairs one feed card layout with its parser: parseItem builds a HighlightDramaEntity tagged with
 * the "hotfeed_drama_vertical" feed type, and createViewHolder creates the TitleCardHolder that
 * shows such items, giving it the factory's feed action.
 */
package com.baidu.drama.app.popular.template.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.drama.app.popular.entity.template.HighlightDramaEntity;
import com.baidu.drama.app.popular.template.FeedTypeConfig;
import com.baidu.drama.app.popular.template.card.TitleCardHolder;
import com.baidu.mv.drama.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedLeftVerticalImgTemplate extends FeedItemFactory {

    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        // Inflated against the parent so its layout params apply, but not attached; the caller
        // attaches it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_left_vertical_img_holder, parent, false);
        return new TitleCardHolder(getFeedAction(), itemView);
    }

    @Override
    public FeedItem parseItem(JSONObject data) throws JSONException {
        // Parsing is delegated to the entity; a JSONException is not caught here and reaches the
        // caller.
        return new HighlightDramaEntity(FeedTypeConfig.feedTypeOf("hotfeed_drama_vertical"))
                .parseHighlight(data);
    }
}
