/*
 * Wraps a popular-list item so its detail entity is built on demand. The entity is made from the
 * item's inherited episodes, drama info and author info, and is kept through the inherited player
 * field.
 */
package com.baidu.drama.app.my.entity;

import com.baidu.drama.app.detail.feed.DetailFeedEntity;
import com.baidu.drama.app.feed.framework.FeedEntity;
import com.baidu.drama.app.popular.entity.PopularItemBase;

public final class MyFeedItem extends PopularItemBase {

    public MyFeedItem(int type) {
        super(type);
    }

    @Override
    public FeedEntity getEntity() {
        return getDetail();
    }

    @Override
    public void bindPlayer() {
        DetailFeedEntity entity = getDetail();
        if (entity != null) {
            entity.setEpisodes(getEpisodes());
        }
    }

    /**
     * Builds the detail only while no player is set, so later calls return the stored object;
     * bindPlayer then just refreshes its episodes.
     */
    public DetailFeedEntity getDetail() {
        if (getPlayer() == null) {
            DetailFeedEntity detail = new DetailFeedEntity();
            detail.setEpisodes(getEpisodes());
            detail.setDramaInfo(getDramaInfo());
            detail.setAuthorInfo(getAuthorInfo());
            setPlayer(detail);
        }
        return getPlayer();
    }

}
