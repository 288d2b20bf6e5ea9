/*
 * Builds last-week rows for the update feed. createViewHolder inflates the row layout into a
 * pass-row holder wired to the factory's feed action. parseItem turns each JSON object into a
 * premiere entity of the last-week type.
 */
package com.baidu.drama.app.dramaupdate.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.dramaupdate.DramaUpdateTabs;
import com.baidu.drama.app.dramaupdate.holder.DramaUpdatePassRowHolder;
import com.baidu.drama.app.dramaupdate.model.PremiereUpdateEntity;
import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.mv.drama.R;

import org.json.JSONObject;

public class LastWeekDramaFactory extends FeedItemFactory {

    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false, so the parent's layout params apply but the view is not added to
        // the parent here.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_drama_update_last_week_row, parent, false);
        return new DramaUpdatePassRowHolder(getFeedAction(), view);
    }

    @Override
    public FeedItem parseItem(JSONObject json) {
        // Unlike the next-week factories, the type comes from DramaUpdateTabs.find and
        // the item is a PremiereUpdateEntity.
        return new PremiereUpdateEntity(DramaUpdateTabs.find("timeline_lastweek_drama_normal")).parseItem(json);
    }
}
