/*
 * Common base for the query and result items: an integer type fixed at construction and two string
 * tags. Both tags default to "-1" until set through the chainable setters.
 */
package com.baidu.swan.pms.query;

public abstract class PmsBaseItem {

    private int type;

    private String versionTag = "-1";

    private String extraTag = "-1";

    protected PmsBaseItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public PmsBaseItem setVersionTag(String versionTag) {
        this.versionTag = versionTag;
        return this;
    }

    public PmsBaseItem setExtraTag(String extraTag) {
        this.extraTag = extraTag;
        return this;
    }

    public String getVersionTag() {
        return versionTag;
    }

    public String getExtraTag() {
        return extraTag;
    }
}
