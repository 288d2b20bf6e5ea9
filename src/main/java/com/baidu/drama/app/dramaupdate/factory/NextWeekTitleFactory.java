/*
 * Builds the next-week title header. Its holder takes only the view, with no feed action. Each
 * JSON object goes through UpdateFeedItem's static parser rather than through an entity instance.
 */
package com.baidu.drama.app.dramaupdate.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.dramaupdate.holder.DramaUpdateHeaderHolder;
import com.baidu.drama.app.dramaupdate.model.UpdateFeedItem;
import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.mv.drama.R;

import org.json.JSONObject;

public class NextWeekTitleFactory extends FeedItemFactory {

    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_drama_update_next_week_title, parent, false);
        return new DramaUpdateHeaderHolder(view);
    }

    @Override
    public FeedItem parseItem(JSONObject json) {
        return UpdateFeedItem.parse(json);
    }
}
