package com.baidu.drama.infrastructure.widget.tab.fanle;

/**
 * Must not be null when bound: the tab adapter asks it for the count and each title.
 */
public interface TabPageProvider {

    /**
     * number of pages
     */
    int getPageCount();

    /**
     * title of specific page.
     */
    CharSequence getPageTitle(int position);
}
