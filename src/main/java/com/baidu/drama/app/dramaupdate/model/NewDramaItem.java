/*
 * A status-update entity for new-drama notices that carries no playable content. Both detail and
 * entity accessors return null, and bindPlayer does nothing. A notified flag records the item's
 * notice state.
 */
package com.baidu.drama.app.dramaupdate.model;

import com.baidu.drama.app.detail.feed.DetailFeedEntity;
import com.baidu.drama.app.feed.framework.FeedEntity;

public final class NewDramaItem extends StatusUpdateEntity {

    /**
     * Stays false until setNotified is called.
     */
    private boolean notified;

    public NewDramaItem(int type) {
        super(type);
    }

    @Override
    public DetailFeedEntity getDetailData() {
        return (DetailFeedEntity) (Object) getEmptyData();
    }

    @Override
    public FeedEntity getEntity() {
        return (FeedEntity) (Object) getEmptyData();
    }

    public final boolean isNotified() {
        return notified;
    }

    public final void setNotified(boolean notified) {
        this.notified = notified;
    }

    @Override
    public void bindPlayer() {
        //do nothing
    }

    public Void getEmptyData() {
        return null;
    }
}
