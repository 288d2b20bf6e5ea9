/*
 * Gives a count for a tab position; FanleTabView shows a badge only when it is positive.
 */
package com.baidu.drama.infrastructure.widget.tab.fanle;

public interface BadgeCountProvider {
    int getBadgeCount(int position);
}
