/*
 * Maps message template names to the integer view types the adapter switches on. Looking up an
 * unlisted name returns null.
 */
package com.baidu.drama.app.news.view;

import java.util.HashMap;
import java.util.Map;

/**
 * Message type register
 */

public class NewsTypeRegistry {
    public static final Map<String, Integer> typeIds = new HashMap<>();

    static {
        typeIds.put("loadmore", 0);
        typeIds.put("notification", 1);
        typeIds.put("separator", 2);
        typeIds.put("banner", 3);
        typeIds.put("message_like_normal", 4);
        typeIds.put("message_follow_normal", 5);
        typeIds.put("message_comment_normal", 6);
        // aggregate messages share one view type
        typeIds.put("message_follow_aggregation", 9);
        typeIds.put("message_like_aggregation", 9);
        // system message
        typeIds.put("message_system_normal", 11);
        // Ids 1, 3 and 12 have no case in NewsListAdapter.createViewHolder2, so rows of these
        // types fall back to a divider.
        typeIds.put("msgMain", 12);
    }

    /**
     * Example: "banner" gives true, while an unlisted name or null gives false.
     */
    public static final boolean isKnownType(String type) {
        return typeIds.keySet().contains(type);
    }
}
