/*
 * Base EventBus subscriber for BaseEvent; a registered instance gets handle on the main thread
 * only for events whose sender is set and is a different object.
 */
package com.baidu.drama.app.refresh.event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseSubscriber {

    public abstract void handle(BaseEvent e);

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(BaseEvent e) {
        // Skip events this instance posted itself
        if (e.sender != null && e.sender != this) {
            handle(e);
        }
    }

    public static class BaseEvent {
        /**
         * A BaseEvent whose sender is null is ignored by onReceive.
         */
        protected Object sender;
    }
}
