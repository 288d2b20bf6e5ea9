/*
 * Base feed item holding a fixed view type, a URL and a template id. By default it has no entity,
 * is always displayable and preloading does nothing.
 */
package com.baidu.drama.app.feed.framework;

public class FeedItem {
    private int mType;

    protected String url;

    protected String tplId;

    public FeedItem(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getFeedTplId() {
        return tplId;
    }

    public FeedEntity getEntity() {
        return null;
    }

    public boolean isDisplayable() {
        return true;
    }

    public void preload() {
    }
}
