/*
 * Card template for two dramas side by side. Both parse entry points go through parseDouble, which
 * ignores null JSON and otherwise fills the shared drama list from DramaListEntity. The card shows
 * only when that list holds exactly two displayable items. Its feed entity is one linkage bundle
 * built from each item's player.
 */
package com.baidu.drama.app.popular.entity.template;

import com.baidu.drama.app.detail.feed.DetailFeedEntity;
import com.baidu.drama.app.detail.feed.LinkageFeedEntity;
import com.baidu.drama.app.feed.framework.FeedEntity;
import com.baidu.drama.app.popular.entity.PopularDramaItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Double template.
 */
public final class DoubleTemplate extends DramaListEntity {
    private LinkageFeedEntity detailBundle;

    public DoubleTemplate(int viewType) {
        super(viewType);
    }

    @Override
    public PopularTemplate parseFromJson(JSONObject jsonObject) throws JSONException {
        return parseDouble(jsonObject);
    }

    @Override
    public DramaListEntity parseDramaList(JSONObject json) throws JSONException {
        return parseDouble(json);
    }

    public DoubleTemplate parseDouble(JSONObject json) throws JSONException {
        if (json == null)
            return this;

        super.parseDramaList(json);
        return this;
    }

    @Override
    public boolean isDisplayable() {
        // Exactly two items are required, so a list of one or three hides the card.
        if (getDramaList().size() != 2)
            return false;

        for (PopularDramaItem item : getDramaList()) {
            if (!item.isDisplayable())
                return false;
        }

        return true;
    }

    public LinkageFeedEntity getDetailBundle() {
        // The bundle is built on the first call and then cached. Items whose buildPlayer returns
        // null are skipped, so the bundle can hold fewer than two entities. Later changes to the
        // drama list do not reach an existing bundle.
        if (detailBundle == null) {
            detailBundle = new LinkageFeedEntity();

            for (PopularDramaItem item : getDramaList()) {
                DetailFeedEntity entity = item.buildPlayer();
                if (entity != null && detailBundle != null) {
                    detailBundle.addEntity(entity);
                }
            }
        }

        return detailBundle;
    }

    @Override
    public FeedEntity getEntity() {
        return getDetailBundle();
    }

    @Override
    public int getViewType() {
        return 2;
    }
}
