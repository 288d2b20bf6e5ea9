/*
 * Builds image-and-text feed cards: createViewHolder inflates dynamic_text_img_holder into a
 * DynamicMultiImageHolder with the factory's feed action, and parseItem fills a GraphicEntity
 * tagged with the "dynamic_text_image" type id.
 */
package com.baidu.drama.app.dynamics.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.dynamics.card.DynamicMultiImageHolder;
import com.baidu.drama.app.dynamics.entity.GraphicEntity;
import com.baidu.drama.app.dynamics.itemtype.DynamicTypeList;
import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.mv.drama.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文 view & entity 生产工厂
 */
public class TextImageFactory extends FeedItemFactory {
    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false, so the root gets the parent's layout params without being
        // attached.
        View view = LayoutInflater.from((parent.getContext())).inflate(R.layout.dynamic_text_img_holder,
                parent, false);
        return new DynamicMultiImageHolder(getFeedAction(), view);
    }

    @Override
    public FeedItem parseItem(JSONObject obj) throws JSONException {
        // fillFromJson returns the entity even for a null object, so a null input yields an
        // unparsed GraphicEntity rather than null.
        return new GraphicEntity(DynamicTypeList.Companion.getTypeId("dynamic_text_image"))
                .fillFromJson(obj);
    }
}
