/*
 * Builds new-drama notice rows: a forecast holder over the notice layout, with the factory's feed
 * action. Each JSON object is parsed into a NewDramaItem typed as a next-week new drama.
 */
package com.baidu.drama.app.dramaupdate.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.dramaupdate.holder.ForecastViewHolder;
import com.baidu.drama.app.dramaupdate.model.NewDramaItem;
import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.drama.app.popular.template.FeedTypeConfig;
import com.baidu.mv.drama.R;

import org.json.JSONObject;

public class NewDramaNoticeFactory extends FeedItemFactory {

    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_new_drama_notice, parent, false);
        return new ForecastViewHolder(getFeedAction(), view);
    }

    @Override
    public FeedItem parseItem(JSONObject json) {
        // The type is looked up in FeedTypeConfig by key, so these items share the feed type
        // registered under that key.
        return new NewDramaItem(FeedTypeConfig.feedTypeOf("timeline_nextweek_drama_new")).parseItem(json);
    }

}
