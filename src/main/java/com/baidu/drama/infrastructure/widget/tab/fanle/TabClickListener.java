/*
 * Called with a tapped tab's index, and by FanleTabView.selectTab.
 */
package com.baidu.drama.infrastructure.widget.tab.fanle;

public interface TabClickListener {

    void onTabClick(int index);
}
