/*
 * Holds mutable static pager settings; createPagerParams builds a fresh PagerController.ItemInfo
 * stamped with whatever pagerType holds when called.
 */
package com.baidu.drama.app.detail.config;

import com.baidu.minivideo.widget.pager.PagerController;

public class DetailConfig {

    public static int pagerType = 12;
    public static int initialPage = 1;

    public static PagerController.ItemInfo createPagerParams() {
        PagerController.ItemInfo info = new PagerController.ItemInfo();
        info.setType(pagerType);
        return info;
    }
}
