/*
 * Base EventBus subscriber for CountEvent, a key and count pair. post marks the event with this
 * instance as sender, so only other registered instances receive it in handle, on the main thread.
 */
package com.baidu.drama.app.refresh.event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class CountSubscriber {

    public abstract void handle(CountEvent e);

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public void post(CountEvent e) {
        // Overwrites any earlier sender, so reposting an event attributes it to the latest poster.
        e.sender = this;
        EventBus.getDefault().post(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(CountEvent e) {
        // Skip events this instance posted itself
        if (e.sender != null && e.sender != this) {
            handle(e);
        }
    }

    public static class CountEvent {
        public final String key;
        public final int mCount;
        protected Object sender;

        public CountEvent(String key, int count) {
            this.key = key;
            mCount = count;
        }
    }
}
