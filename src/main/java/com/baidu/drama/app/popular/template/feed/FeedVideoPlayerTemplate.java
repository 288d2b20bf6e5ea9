/*
 * Pairs one feed card layout with its parser: parseItem turns server JSON into a
 * FlaggedDramaEntity tagged with the "hotfeed_drama_major" feed type, and createViewHolder builds
 * the PopularPlayerHolder that shows it, with the factory's feed action.
 */
package com.baidu.drama.app.popular.template.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.drama.app.popular.entity.template.FlaggedDramaEntity;
import com.baidu.drama.app.popular.template.FeedTypeConfig;
import com.baidu.drama.app.popular.template.card.PopularPlayerHolder;
import com.baidu.mv.drama.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedVideoPlayerTemplate extends FeedItemFactory {

    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        // The parent supplies layout params; false keeps the view detached for the caller to
        // attach.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_video_player_holder, parent, false);
        return new PopularPlayerHolder(getFeedAction(), itemView);
    }

    @Override
    public FeedItem parseItem(JSONObject data) throws JSONException {
        // The feed type is resolved from FeedTypeConfig first; any JSONException from parsing goes
        // to the caller.
        return new FlaggedDramaEntity(FeedTypeConfig.feedTypeOf("hotfeed_drama_major"))
                .parseFlagged(data);
    }
}
