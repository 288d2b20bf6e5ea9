/*
 * Subscribes a feed component to the default EventBus between register and unregister. Each
 * FeedEvent is passed on on the main thread, except events whose sender is null or is this
 * subscriber itself.
 */
package com.baidu.drama.app.feed.framework;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class FeedEventSubscriber {
    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }


    // 忽略自己发出的事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(FeedEvent event) {
        if (event.sender != null && event.sender != this) {
            onFeedEvent(event);
        }
    }

    public abstract void onFeedEvent(FeedEvent event);

    public static class FeedEvent {
        public String mId;
        protected Object sender;
        public boolean sticky;
    }
}
