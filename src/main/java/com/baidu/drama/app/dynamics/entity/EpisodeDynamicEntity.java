/*
 * Drama dynamic for an episode. Parsing adds the episode from dynamic_info.episode_info and takes
 * the thread id from the episode's video info. buildDetailInfo wraps the episode, the drama and
 * the author into a detail-feed entity, which also serves as the item's feed entity.
 */
package com.baidu.drama.app.dynamics.entity;

import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.detail.feed.DetailFeedEntity;
import com.baidu.drama.app.feed.framework.FeedEntity;
import com.baidu.drama.app.popular.ubc.ReportType;

import org.json.JSONObject;

public class EpisodeDynamicEntity extends DramaDynamicEntity {

    private DramaEpisode episodeInfo;

    public EpisodeDynamicEntity(int viewType) {
        super(viewType);
    }

    public DramaEpisode getEpisodeInfo() {
        return episodeInfo;
    }

    /**
     * parse and parseDrama both end up here, and super.parseDrama runs the drama and base steps
     * without dispatching back, so the calls do not loop. The thread id set by the base parse is
     * always replaced, and it becomes null when the episode or its video info is missing.
     */
    public EpisodeDynamicEntity parseEpisode(JSONObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }

        super.parseDrama(jsonObject);
        JSONObject dynamicInfoObj = jsonObject.optJSONObject("dynamic_info");
        try {
            episodeInfo =  DramaEpisode.Companion.parse(dynamicInfoObj != null ? dynamicInfoObj.optJSONObject("episode_info") : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String thread = null;
        if (episodeInfo != null && episodeInfo.getVideoInfo() != null) {
            thread = episodeInfo.getVideoInfo().getThreadId();
        }
        setThreadId(thread);

        return this;
    }

    @Override
    public DynamicEntity parse(JSONObject jsonObject) {
        return parseEpisode(jsonObject);
    }

    @Override
    public DramaDynamicEntity parseDrama(JSONObject jsonObject) {
        return parseEpisode(jsonObject);
    }

    @Override
    public String getEntityId() {
        return episodeInfo != null ? episodeInfo.getEpisodeId() : null;
    }

    @Override
    public String getReportType() {
        return ReportType.REPORT_TYPE_EPISODE.toStringValue();
    }

    /**
     * Built once and cached through setDetailInfo, so later calls return the same object even
     * after a new parse. When there is no episode, the episode list stays empty.
     */
    public DetailFeedEntity buildDetailInfo() {
        if (getDetailInfo() == null) {
            DetailFeedEntity detailFeedEntity = new DetailFeedEntity();

            if (episodeInfo != null) {
                detailFeedEntity.getEpisodes().add(episodeInfo);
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
