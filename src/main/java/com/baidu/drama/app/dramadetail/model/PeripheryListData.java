/*
 * Parses a periphery video page into drama, author and episode data and exposes it as a
 * DetailFeedEntity, mapping the backward and forward paging flags onto it. parse should run first,
 * because the entity is built and cached on the first getDetailData call.
 */
package com.baidu.drama.app.dramadetail.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.baidu.drama.app.detail.entity.DramaDetail;
import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.detail.entity.UserInfo;
import com.baidu.drama.app.detail.feed.DetailFeedEntity;
import com.baidu.drama.app.dramadetail.request.DetailInfoProvider;

public final class PeripheryListData implements DetailInfoProvider {

    private DetailFeedEntity detailData;

    public final int getHasMore() {
        return hasMore;
    }

    public final void setHasMore(final int hasMore) {
        this.hasMore = hasMore;
    }

    private int hasMore;

    public final DramaDetail getDramaInfo() {
        return dramaInfo;
    }

    private DramaDetail dramaInfo;

    public final List<DramaEpisode> getEpisodes() {
        return episodes;
    }

    private List<DramaEpisode> episodes = new ArrayList<>();
    private int preHasMore;
    private UserInfo authorInfo;

    private String tplName;

    /**
     * The list lives under "periphery_list_info" and also carries "pre_has_more". A missing
     * section or list returns early, leaving hasMore, preHasMore and episodes unchanged.
     * Exceptions are printed and swallowed, and a non-object list element stops the loop while
     * keeping the episodes added before it.
     */
    public final PeripheryListData parse(final JSONObject data) {
        if (data == null) {
            return this;
        }

        try {
            authorInfo = UserInfo.Companion.parse(data.optJSONObject("author_info"));
            dramaInfo = DramaDetail.Companion.parse(data.optJSONObject("drama_info"));
            tplName = dramaInfo != null
                ? dramaInfo.getTplName()
                : null;
            if (!data.has("periphery_list_info")) {
                return this;
            }
            JSONObject jEpisodeList = data.optJSONObject("periphery_list_info");
            if (jEpisodeList == null) {
                return this;
            }
            hasMore = jEpisodeList.optInt("has_more", 0);
            preHasMore = jEpisodeList.optInt("pre_has_more", 0);
            JSONArray jArray = jEpisodeList.optJSONArray("list");
            if (jArray == null) {
                return this;
            }
            int length = jArray.length();
            episodes.clear();

            for (int i = 0; i < length; i++) {
                JSONObject episodeObject = jArray.getJSONObject(i);
                DramaEpisode baseModel = DramaEpisode.Companion.parse(episodeObject);
                if (baseModel != null) {
                    episodes.add(baseModel);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public DetailFeedEntity getDetailData() {
        if (detailData == null) {
            detailData = new DetailFeedEntity();
            detailData.setEpisodes(episodes);
            detailData.setDramaInfo(dramaInfo);
            detailData.setAuthorInfo(authorInfo);
            // A flag counts as true only when it is exactly 1. pre_has_more feeds setHasMore and
            // has_more feeds setCanLoadMore, so {"has_more":1,"pre_has_more":0} gives canLoadMore
            // true and hasMore false.
            detailData.setHasMore(preHasMore == 1);
            detailData.setCanLoadMore(hasMore == 1);
        }
        return detailData;
    }
}
