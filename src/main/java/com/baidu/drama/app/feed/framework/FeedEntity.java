/*
 * Feed entities report whether another entity counts as the same one.
 */
package com.baidu.drama.app.feed.framework;

public interface FeedEntity {
    boolean isSameAs(FeedEntity entity);
}
