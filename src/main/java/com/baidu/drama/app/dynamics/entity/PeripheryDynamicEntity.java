/*
 * Drama dynamic for related extra content. Parsing adds an episode-shaped item from
 * dynamic_info.periphery_info and takes the thread id from that item's video info. buildDetailInfo
 * wraps the item, the drama and the author into a detail-feed entity, which serves as the feed
 * entity, and the report type is the video constant.
 */
package com.baidu.drama.app.dynamics.entity;

import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.detail.feed.DetailFeedEntity;
import com.baidu.drama.app.feed.framework.FeedEntity;
import com.baidu.drama.app.popular.ubc.ReportType;

import org.json.JSONObject;

public class PeripheryDynamicEntity extends DramaDynamicEntity {
    private DramaEpisode peripheryInfo;

    public PeripheryDynamicEntity(int viewType) {
        super(viewType);
    }

    public DramaEpisode getPeripheryInfo() {
        return peripheryInfo;
    }

    /**
     * parse and parseDrama both end up here, and super.parseDrama runs the drama and base steps
     * without dispatching back, so the calls do not loop. A failing periphery parse is only
     * printed. The thread id from the base parse is always replaced, and it becomes null when the
     * item or its video info is missing.
     */
    public PeripheryDynamicEntity parsePeriphery(JSONObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }

        super.parseDrama(jsonObject);
        JSONObject dynamicInfoObj = jsonObject.optJSONObject("dynamic_info");
        try {
            peripheryInfo =  DramaEpisode.Companion.parse(dynamicInfoObj != null ? dynamicInfoObj.optJSONObject("periphery_info") : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String thread = null;
        if (peripheryInfo != null && peripheryInfo.getVideoInfo() != null) {
            thread = peripheryInfo.getVideoInfo().getThreadId();
        }

        setThreadId(thread);
        return this;
    }

    @Override
    public DynamicEntity parse(JSONObject jsonObject) {
        return parsePeriphery(jsonObject);
    }

    @Override
    public DramaDynamicEntity parseDrama(JSONObject jsonObject) {
        return parsePeriphery(jsonObject);
    }

    @Override
    public String getEntityId() {
        return peripheryInfo != null ? peripheryInfo.getEpisodeId() : null;
    }

    @Override
    public String getReportType() {
        return ReportType.REPORT_TYPE_VIDEO.toStringValue();
    }

    /**
     * Built only on the first call and cached through setDetailInfo, so a later parse does not
     * change the returned object. When there is no periphery item, the episode list stays empty.
     */
    public DetailFeedEntity buildDetailInfo() {
        if (getDetailInfo() == null) {
            DetailFeedEntity detailFeedEntity = new DetailFeedEntity();

            if (peripheryInfo != null) {
                detailFeedEntity.getEpisodes().add(peripheryInfo);
            }

            detailFeedEntity.setDramaInfo(getDramaInfo());
            detailFeedEntity.setAuthorInfo(getUserInfo());
            setDetailInfo(detailFeedEntity);
        }

        return getDetailInfo();
    }

    @Override
    public FeedEntity getEntity() {
        // The cached detail-feed entity is returned as this item's feed entity, and the first call
        // builds it.
        return (FeedEntity) buildDetailInfo();
    }
}
