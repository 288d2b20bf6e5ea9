/*
 * Card template for three dramas. Both parse entry points go through parseTriple, which ignores
 * null JSON and otherwise fills the shared drama list from DramaListEntity. The card shows only
 * when that list holds exactly three displayable items. Its feed entity is one linkage bundle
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
 * TripleTemplate
 */
public final class TripleTemplate extends DramaListEntity {
    private LinkageFeedEntity detailBundle;

    public TripleTemplate(int viewType) {
        super(viewType);
    }

    @Override
    public PopularTemplate parseFromJson(JSONObject jsonObject) throws JSONException {
        return parseTriple(jsonObject);
    }

    @Override
    public DramaListEntity parseDramaList(JSONObject json) throws JSONException {
        return parseTriple(json);
    }

    public TripleTemplate parseTriple(JSONObject json) throws JSONException {
        if (json == null)
            return this;

        super.parseDramaList(json);
        return this;
    }

    @Override
    public boolean isDisplayable() {
        // Exactly three items are required, so a list of two or four hides the card.
        if (getDramaList().size() != 3)
            return false;

        for (PopularDramaItem item : getDramaList()) {
            if (!item.isDisplayable())
                return false;
        }

        return true;
    }

    public LinkageFeedEntity getDetailBundle() {
        // The bundle is built on the first call and then cached. Items whose buildPlayer returns
        // null are skipped, so the bundle can hold fewer than three entities. Later changes to the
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
        return 3;
    }
}
