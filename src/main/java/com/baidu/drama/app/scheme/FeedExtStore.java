/*
 * Process-wide holder for the "feedext" value SchemeBuilder extracts from a scheme's "params"
 * JSON; each parsed value replaces the last, and the field starts null.
 */
package com.baidu.drama.app.scheme;

public class FeedExtStore {
    private static FeedExtStore instance = null;
    private String feedExt;

    public static FeedExtStore getInstance() {
        if (instance == null) {
            synchronized (FeedExtStore.class) {
                if (instance == null) {
                    instance = new FeedExtStore();
                }
            }
        }
        return instance;
    }

    public void setFeedExt(String feedExt) {
        this.feedExt = feedExt;
    }
}
