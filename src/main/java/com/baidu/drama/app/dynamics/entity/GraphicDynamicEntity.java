/*
 * Text-and-image dynamic with no extra fields: it parses only the base fields, uses the dynamic id
 * as its entity id and reports the fixed type "graphic".
 */
package com.baidu.drama.app.dynamics.entity;

import org.json.JSONObject;

public final class GraphicDynamicEntity extends DynamicEntity {
    public GraphicDynamicEntity(int viewType) {
        super(viewType);
    }

    public GraphicDynamicEntity parseGraphic(JSONObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }

        super.parse(jsonObject);
        return this;
    }

    @Override
    public String getEntityId() {
        return getDynamicId();
    }

    @Override
    public DynamicEntity parse(JSONObject jsonObject) {
        return parseGraphic(jsonObject);
    }

    @Override
    public String getReportType() {
        return "graphic";
    }
}
