/*
 * Builds horizontal-video feed cards: createViewHolder inflates the shared dynamic_video_holder
 * layout into a DynamicSingleImageHolder, and parseItem fills a FeedDynamicEntity tagged with the
 * "dynamic_video_horizontal" type id from one JSON object.
 */
package com.baidu.drama.app.dynamics.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.dynamics.card.DynamicSingleImageHolder;
import com.baidu.drama.app.dynamics.entity.FeedDynamicEntity;
import com.baidu.drama.app.dynamics.itemtype.DynamicTypeList;
import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.mv.drama.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短视频 view & entity 生产工厂
 */
public class HorizontalVideoFactory extends FeedItemFactory {
    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        // Same layout as VideoFactory; only the holder class differs, so layout changes affect
        // both card kinds.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dynamic_video_holder, parent, false);
        return new DynamicSingleImageHolder(getFeedAction(), view);
    }

    @Override
    public FeedItem parseItem(JSONObject obj) throws JSONException {
        // JSONException from parseFeed is not caught here and reaches the caller of parseItem.
        return new FeedDynamicEntity(DynamicTypeList.Companion.getTypeId("dynamic_video_horizontal"))
                .parseFeed(obj);
    }
}
