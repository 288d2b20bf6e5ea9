/*
 * Callbacks for when the tabs become available and as a tab scrolls by an offset.
 */
package com.baidu.drama.app.home.tab;

public interface TabListener {

    void onTabsReady();

    void onTabScrolled(String tabName, float positionOffset);
}
