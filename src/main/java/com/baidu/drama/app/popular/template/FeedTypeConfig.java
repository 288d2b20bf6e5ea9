/*
 * Registers the template type names the home feed may render, and maps a class name to its
 * registered view type through the shared ItemTypeRegistry.
 */
package com.baidu.drama.app.popular.template;

import com.baidu.drama.app.feed.loadmore.FeedItemMap;
import com.baidu.drama.app.feed.loadmore.ItemTypeRegistry;

/**
 * 用于注册在首页需要被引用的item
 */
public class FeedTypeConfig extends FeedItemMap {
    /**
     * Returns the view type that ItemTypeRegistry holds for the given class name.
     */
    public static int feedTypeOf(String clazz) {
        return ItemTypeRegistry.getViewType(clazz);
    }

    /**
     * Each instance registers the same eleven template names, one call per name.
     */
    public FeedTypeConfig(String type) {
        registerType("hotfeed_drama_multi_episode");
        registerType("hotfeed_drama_horizontal");
        registerType("hotfeed_drama_subscribe");
        registerType("hotfeed_drama_vertical");
        registerType("hotfeed_drama_one_columns");
        registerType("hotfeed_operation");
        registerType("hotfeed_drama_two_columns");
        registerType("hotfeed_drama_three_columns");
        registerType("search_drama_vertical");
        registerType("hotfeed_drama_major");
        registerType("hotfeed_drama_periphery");
    }
}
