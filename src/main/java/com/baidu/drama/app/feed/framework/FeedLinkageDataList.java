/*
 * Collects feed entities with a filter on single adds. A DetailFeedEntity is stored as is, and a
 * LinkageFeedEntity is expanded into the entities from its getLinkageList. Null or any other type
 * is dropped, and add returns false.
 */
package com.baidu.drama.app.feed.framework;

import com.baidu.drama.app.detail.feed.DetailFeedEntity;
import com.baidu.drama.app.detail.feed.LinkageFeedEntity;

import java.util.ArrayList;
import java.util.Collection;

public class FeedLinkageDataList extends ArrayList<FeedEntity> {

    @Override
    public boolean add(FeedEntity entity) {
        if (entity == null) {
            return false;
        }
        if (entity instanceof DetailFeedEntity) {
            return super.add(entity);
        }
        if (entity instanceof LinkageFeedEntity) {
            return super.addAll(((LinkageFeedEntity) entity).getLinkageList());
        }
        return false;
    }

    @Override
    public void add(int idx, FeedEntity entity) {
        if (entity == null) {
            return;
        }
        if (entity instanceof DetailFeedEntity) {
            super.add(idx, entity);
        } else if (entity instanceof LinkageFeedEntity) {
            super.addAll(idx, ((LinkageFeedEntity) entity).getLinkageList());
        }
    }

    @Override
    public boolean addAll(Collection<? extends FeedEntity> c) {
        return super.addAll(c);
    }
}
