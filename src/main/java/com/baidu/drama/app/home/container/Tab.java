/*
 * Holds a tab's display name and id, plus an index and a show type that callers set directly on
 * the public fields.
 */
package com.baidu.drama.app.home.container;

public class Tab {
    public int index;
    public String tabName;
    public String tabId;
    public int showType;

    public Tab(String tabName, String tabId) {
        this.tabName = tabName;
        this.tabId = tabId;
    }

    @Override
    public String toString() {
        // The index is left out of the text form.
        return "Tab{" +
                "tabName='" + tabName + '\'' +
                ", tabId='" + tabId + '\'' +
                ", showType=" + showType +
                '}';
    }
}
