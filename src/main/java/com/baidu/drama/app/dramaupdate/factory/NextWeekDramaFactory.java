/*
 * Builds next-week rows: inflates the next-week row layout into a row holder with the factory's
 * feed action, and parses JSON into status-update entities of the next-week normal type.
 */
package com.baidu.drama.app.dramaupdate.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.dramaupdate.holder.DramaUpdateRowHolder;
import com.baidu.drama.app.dramaupdate.model.StatusUpdateEntity;
import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.drama.app.popular.template.FeedTypeConfig;
import com.baidu.mv.drama.R;

import org.json.JSONObject;

public class NextWeekDramaFactory extends FeedItemFactory {

    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_drama_update_next_week_row, parent, false);
        return new DramaUpdateRowHolder(getFeedAction(), view);
    }

    @Override
    public FeedItem parseItem(JSONObject json) {
        // Parsing is delegated to a fresh entity, and the item it returns is what the feed
        // receives.
        return new StatusUpdateEntity(FeedTypeConfig.feedTypeOf("timeline_nextweek_drama_normal")).parseItem(json);
    }
}
