/*
 * Base EventBus subscriber for FlagEvent, which carries a key, a boolean flag and a count. post
 * sets this instance as sender, and other registered instances receive the event in handle on the
 * main thread.
 */
package com.baidu.drama.app.refresh.event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class FlagSubscriber {

    public abstract void handle(FlagEvent e);

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public void post(FlagEvent e) {
        e.sender = this;
        EventBus.getDefault().post(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(FlagEvent e) {
        // Skip events this instance posted itself
        if (e.sender != null && e.sender != this) {
            handle(e);
        }
    }

    public static class FlagEvent {
        public final String key;
        public final int mCount;
        public final boolean flag;
        protected Object sender;

        /**
         * Arguments come in the order key, flag, count, unlike the field order, and count is
         * stored in mCount.
         */
        public FlagEvent(String key, boolean flag, int count) {
            this.key = key;
            this.flag = flag;
            mCount = count;
        }
    }
}
