/*
 * Base for EventBus subscribers that exchange RefreshEvent objects carrying an argument list. post
 * stamps the event with its sender, and onReceive passes the arguments to handleEvent on the main
 * thread for every other registered instance.
 */
package com.baidu.drama.app.refresh;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *  Refresh subscriber
 */

public abstract class RefreshSubscriber {
    public static RefreshEvent createEvent(Object... args) {
        // Copies the varargs into a mutable list; with no arguments the list is empty.
        List<Object> list = new ArrayList<>(args.length);
        list.addAll(Arrays.asList(args));
        return new RefreshEvent(list);
    }

    public abstract void handleEvent(List<Object> args);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(RefreshEvent event) {
        // Skip events this instance posted itself
        if (event.sender != null && event.sender != this) {
            // Events with a null sender are ignored too; that covers events posted straight to
            // EventBus instead of through post.
            handleEvent(event.args);
        }
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public void post(RefreshEvent event) {
        event.sender = this;
        EventBus.getDefault().post(event);
    }

    public static class RefreshEvent {
        public List<Object> args;
        protected Object sender;

        RefreshEvent(List<Object> args) {
            this.args = args;
        }
    }
}
