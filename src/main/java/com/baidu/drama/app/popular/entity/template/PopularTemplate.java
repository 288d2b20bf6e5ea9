/*
 * Base for popular feed templates. parseFromJson fills the template id, name and title from JSON
 * and leaves them as they were when the JSON is null. Subclasses supply a view type and build a
 * per-drama item on request.
 */
package com.baidu.drama.app.popular.entity.template;

import com.baidu.drama.app.feed.framework.FeedItem;
import com.baidu.drama.app.popular.entity.PopularItemBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Popular template.
 */
public abstract class PopularTemplate extends FeedItem {
    private String tplName;
    private String title;

    public PopularTemplate(int viewType) {
        super(viewType);
    }

    public final String getTplName() {
        return tplName;
    }

    /**
     * get title of the popular list.
     *
     * @return title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Callers in PopularTabUpdater pass a drama id here, not a title, and skip the element when
     * null comes back.
     */
    public abstract PopularItemBase createForId(String title);

    /**view type */
    public abstract int getViewType();

    public PopularTemplate parseFromJson(JSONObject json) throws JSONException {
        if (json == null)
            return this;

        // tplId is inherited from FeedItem. optString does not throw on missing keys.
        tplId = json.optString("tpl_id");
        tplName = json.optString("tpl_name");
        title = json.optString("title");

        return this;
    }
}
