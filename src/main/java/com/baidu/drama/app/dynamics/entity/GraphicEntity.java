/*
 * Image-and-text dynamic whose parsing, id and images all come from DynamicEntity, adding only a
 * null guard on the JSON and the report type "graphic".
 */
package com.baidu.drama.app.dynamics.entity;

import java.util.List;

import org.json.JSONObject;

/**
 * 图文动态实体类
 *
 */

public final class GraphicEntity extends DynamicEntity {
    public GraphicEntity(int typeId) {
        super(typeId);
    }

    @Override
    public DynamicEntity parse(JSONObject obj) {
        return fillFromJson(obj);
    }

    /**
     * A null object leaves the entity unparsed and returns it as is, so callers always get a
     * non-null entity back.
     */
    public GraphicEntity fillFromJson(JSONObject obj) {
        if (obj == null) {
            return this;
        }
        // Calls super.parse rather than parse, because this class's parse calls back into
        // fillFromJson and would recurse.
        super.parse(obj);
        return this;
    }

    public final List<DynamicAttachImage> getImages() {
        return getImageList();
    }

    @Override
    public String getEntityId() {
        return getDynamicId();
    }

    @Override
    public String getReportType() {
        // DynamicStats.logClick sends this string as the item type.
        return "graphic";
    }
}
