/*
 * FeedAction for the popular feed whose scroll task moves the list to a given position, first
 * asking the callback to refresh when that position is positive. setEnabled turns these scroll
 * tasks into no-ops without removing them.
 */
package com.baidu.drama.app.popular.tabcolor;

import com.baidu.drama.app.feed.framework.FeedAction;
import com.baidu.drama.app.feed.framework.FeedContainer;
import com.baidu.drama.app.popular.callback.PopularCallback;

public class PopularFeedLoader extends FeedAction {

    private PopularCallback popularHandler;
    private boolean enabled = true;

    public PopularFeedLoader(FeedContainer feedContainer, PopularCallback popularHandler) {
        super(feedContainer);
        this.popularHandler = popularHandler;
    }

    @Override
    public Runnable createScrollTask(int delta) {
        return new PositionTask(delta);
    }

    private class PositionTask implements Runnable {
        private int position = 0;

        public PositionTask(int delta) {
            this.position = delta;
        }

        @Override
        public void run() {
            // Negative positions and a disabled loader do nothing, and position 0 scrolls without
            // calling onRefresh. For example, delta 3 calls onRefresh and then
            // scrollToPosition(3).
            if (position < 0 || !enabled) {
                return;
            }
            if (null != popularHandler && position > 0) {
                popularHandler.onRefresh();
            }

            scrollToPosition(position);
        }

        @Override
        public boolean equals(Object o) {
            // Equality compares class names only, so any two PositionTasks are equal whatever
            // their positions.
            return getClass().getName().equals(o.getClass().getName());
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
