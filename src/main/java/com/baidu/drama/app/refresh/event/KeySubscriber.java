/*
 * Base EventBus subscriber for KeyedEvent, which carries only a key. post tags the event with this
 * instance, so only other registered instances handle it, on the main thread.
 */
package com.baidu.drama.app.refresh.event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class KeySubscriber {

    public abstract void handle(KeyedEvent e);

    public void register() {
        // Repeated calls register it only once, instead of making EventBus throw on a second
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void post(KeyedEvent e) {
        e.sender = this;
        EventBus.getDefault().post(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(KeyedEvent e) {
        // Skip events this instance posted itself
        if (e.sender != null && e.sender != this) {
            handle(e);
        }
    }

    public static class KeyedEvent {
        public final String key;
        protected Object sender;

        public KeyedEvent(String key) {
            this.key = key;
        }
    }
}
