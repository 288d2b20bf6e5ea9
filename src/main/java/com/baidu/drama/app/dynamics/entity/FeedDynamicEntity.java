/*
 * Dynamic that points to a playable video. Parsing adds a feed id and the play info from
 * dynamic_info, and the play info's vid is the entity id.
 */
package com.baidu.drama.app.dynamics.entity;

import com.baidu.drama.app.detail.entity.VideoInfo;

import org.json.JSONObject;

public final class FeedDynamicEntity extends DynamicEntity {
    private String feedId = "";
    private VideoInfo playInfo;

    public FeedDynamicEntity(int viewType) {
        super(viewType);
    }

    public VideoInfo getPlayInfo() {
        return playInfo;
    }

    public FeedDynamicEntity parseFeed(JSONObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }

        super.parse(jsonObject);

        JSONObject dynamicInfoObj = jsonObject.optJSONObject("dynamic_info");
        // feedId goes from its empty default to null when dynamic_info is absent.
        feedId = dynamicInfoObj != null ? dynamicInfoObj.optString("feed_id") : null;
        try {
            playInfo = VideoInfo.Companion.parse(dynamicInfoObj != null ? dynamicInfoObj.optJSONObject("play_info") : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public DynamicEntity parse(JSONObject jsonObject) {
        return parseFeed(jsonObject);
    }

    @Override
    public String getEntityId() {
        return playInfo != null ? playInfo.getVid() : null;
    }

    /**
     * Joins type and subtype with an underscore, so type "x" with subtype 2 gives "x_2"; a null
     * type gives "null_2" through string concatenation.
     */
    @Override
    public String getReportType() {
        return getDynamicType() + "_" + getSubType();
    }
}
