/*
 * Resolves feed item type names against the shared view-type table. It gives the numeric id for a
 * name, or creates a fresh factory for a name.
 */
package com.baidu.drama.app.feed.loadmore;

import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.viewtype.ViewTypeRegistry;

/**
 * ViewType registration
 */

public class ItemTypeRegistry {
    public static int getViewType(String s) {
        return ViewTypeRegistry.getViewTypeId(s);
    }

    public static FeedItemFactory createItem(String type) {
        if (hasType(type)) {
            try {
                // The registered entry is instantiated reflectively. Any failure is printed, and
                // null is returned in its place.
                return ViewTypeRegistry.viewTypeMap.get(type).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean hasType(String type) {
        return ViewTypeRegistry.viewTypeMap.containsKey(type);
    }
}
