/*
 * Pairs one feed card layout with its parser: parseItem turns server JSON into a TripleTemplate
 * tagged with the "hotfeed_drama_three_columns" feed type, and createViewHolder builds the
 * TplThreeDramaHolder that displays it, with the feed action.
 */
package com.baidu.drama.app.popular.template.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.drama.app.popular.entity.template.TripleTemplate;
import com.baidu.drama.app.popular.template.FeedTypeConfig;
import com.baidu.drama.app.popular.template.card.TplThreeDramaHolder;
import com.baidu.mv.drama.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedThreeImgTemplate extends FeedItemFactory {

    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        // Parent provides layout params; the view stays detached so the caller decides when to
        // attach it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_three_img_holder, parent, false);
        return new TplThreeDramaHolder(getFeedAction(), itemView);
    }

    @Override
    public FeedItem parseItem(JSONObject data) throws JSONException {
        // The entity gets its FeedTypeConfig type before parsing; a JSONException is passed to the
        // caller.
        return new TripleTemplate(FeedTypeConfig.feedTypeOf("hotfeed_drama_three_columns"))
                .parseTriple(data);
    }
}
