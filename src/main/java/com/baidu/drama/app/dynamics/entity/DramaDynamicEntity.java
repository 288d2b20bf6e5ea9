/*
 * Base class for dynamics tied to a drama. It adds the drama detail parsed from
 * dynamic_info.drama_info and holds a detail-feed entity that subclasses build lazily and cache.
 */
package com.baidu.drama.app.dynamics.entity;

import com.baidu.drama.app.detail.entity.DramaDetail;
import com.baidu.drama.app.detail.feed.DetailFeedEntity;

import org.json.JSONObject;

public abstract class DramaDynamicEntity extends DynamicEntity {
    private DramaDetail dramaInfo;
    private DetailFeedEntity detailInfo;

    public DramaDynamicEntity(int viewType) {
        super(viewType);
    }

    public DramaDetail getDramaInfo() {
        return dramaInfo;
    }

    public DetailFeedEntity getDetailInfo() {
        return detailInfo;
    }

    public void setDetailInfo(DetailFeedEntity feedEntity) {
        detailInfo = feedEntity;
    }

    /**
     * Runs the base DynamicEntity parse directly, then the drama step; a failing drama parse is
     * only printed and leaves dramaInfo as it was. Subclasses override this method so that both
     * parse and parseDrama reach their own step first.
     */
    public DramaDynamicEntity parseDrama(JSONObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }

        super.parse(jsonObject);

        JSONObject dynamicInfoObj = jsonObject.optJSONObject("dynamic_info");
        try {
            dramaInfo = DramaDetail.Companion.parse(dynamicInfoObj != null ? dynamicInfoObj.optJSONObject("drama_info") : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public DynamicEntity parse(JSONObject jsonObject) {
        return parseDrama(jsonObject);
    }
}
