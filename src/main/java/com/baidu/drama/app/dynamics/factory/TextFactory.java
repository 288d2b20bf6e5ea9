/*
 * Builds text-only feed cards: createViewHolder inflates dynamic_text_holder into a
 * DynamicTextHolder sharing the feed action, and parseItem fills a GraphicDynamicEntity tagged
 * with the "dynamic_text" type id from one JSON object.
 */
package com.baidu.drama.app.dynamics.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.dynamics.card.DynamicTextHolder;
import com.baidu.drama.app.dynamics.entity.GraphicDynamicEntity;
import com.baidu.drama.app.dynamics.itemtype.DynamicTypeList;
import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.mv.drama.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字 view & entity 生产工厂
 */
public class TextFactory extends FeedItemFactory {
    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false, so the parent supplies layout params while adding the view stays
        // with the caller.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_text_holder, parent, false);
        return new DynamicTextHolder(getFeedAction(), view);
    }

    @Override
    public FeedItem parseItem(JSONObject obj) throws JSONException {
        // Parsing failures surface as JSONException to the caller.
        return new GraphicDynamicEntity(DynamicTypeList.Companion.getTypeId("dynamic_text")).parseGraphic(obj);
    }
}
