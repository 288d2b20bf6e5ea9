/*
 * Supplies the single DetailFeedEntity that a detail data source displays.
 */
package com.baidu.drama.app.dramadetail.request;

import com.baidu.drama.app.detail.feed.DetailFeedEntity;

public interface DetailInfoProvider {

    /**
     * get detail feed entity
     */
    DetailFeedEntity getDetailData();
}
