/*
 * Pairs one feed card layout with its parser: parseItem turns server JSON into a PromoEntity
 * tagged with the "hotfeed_operation" feed type, and createViewHolder builds the
 * DoubleBannerCardHolder that renders it, passing along the factory's feed action.
 */
package com.baidu.drama.app.popular.template.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.feed.framework.FeedViewHolder;
import com.baidu.drama.app.popular.entity.template.PromoEntity;
import com.baidu.drama.app.popular.template.FeedTypeConfig;
import com.baidu.drama.app.popular.template.card.DoubleBannerCardHolder;
import com.baidu.mv.drama.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedOneImgOperationTemplate extends FeedItemFactory {

    @Override
    public FeedViewHolder createViewHolder(ViewGroup parent) {
        // The parent supplies layout params; false keeps the view detached so the caller can
        // attach it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_one_img_operation_holder, parent, false);
        return new DoubleBannerCardHolder(getFeedAction(), itemView);
    }

    @Override
    public FeedItem parseItem(JSONObject data) throws JSONException {
        // The feed type comes from FeedTypeConfig; parse failures surface as JSONException to the
        // caller.
        return new PromoEntity(FeedTypeConfig.feedTypeOf("hotfeed_operation"))
                .parsePromo(data);
    }
}
