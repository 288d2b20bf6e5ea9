/*
 * Gathers several EventBus subscriber types behind one list of EventListener callbacks.
 * registerType creates the subscriber for a numeric type on first use and registers it, and each
 * subscriber forwards every event it handles to all listeners in the order they were added.
 * unregister detaches the subscribers and drops the listeners, while the subscriber objects stay
 * cached for a later registerType.
 */
package com.baidu.drama.app.refresh.event;

import com.baidu.drama.app.feed.framework.FeedEventSubscriber;

import java.util.ArrayList;

public class EventHub {
    /**
     * Shared by all subscribers and iterated during dispatch; adding a listener from inside
     * onEvent makes the for-each loop throw ConcurrentModificationException.
     */
    private ArrayList<EventListener> listeners = new ArrayList<>();

    private FeedEventSubscriber feedSubscriber = null;
    private FlagSubscriber flagSubscriber = null;
    private SimpleSubscriber simpleSubscriber = null;
    private CountSubscriber countSubscriber = null;
    private BaseSubscriber baseSubscriber = null;
    private KeySubscriber keySubscriber = null;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Type codes are 1 feed, 2 flag, 3 simple, 4 count, 5 base and 6 key; any other value does
     * nothing. Apart from type 6, whose register checks isRegistered first, calling this twice for
     * the same type without unregister makes EventBus reject the second registration.
     */
    public void registerType(int type) {
        if (type == 1) {
            ensureFeedSubscriber();
            if (feedSubscriber != null) {
                feedSubscriber.register();
            }
        } else if (type == 4) {
            ensureCountSubscriber();
            if (countSubscriber != null) {
                countSubscriber.register();
            }
        } else if (type == 3) {
            ensureSimpleSubscriber();
            if (simpleSubscriber != null) {
                simpleSubscriber.register();
            }
        } else if (type == 2) {
            ensureFlagSubscriber();
            if (flagSubscriber != null) {
                flagSubscriber.register();
            }
        } else if (type == 5) {
            ensureBaseSubscriber();
            if (baseSubscriber != null) {
                baseSubscriber.register();
            }
        } else if (type == 6) {
            ensureKeySubscriber();
            if (keySubscriber != null) {
                keySubscriber.register();
            }
        }
    }

    /**
     * Creates the subscriber at most once; a second call returns early and keeps the same
     * instance, which registerType then registers.
     */
    public void ensureFeedSubscriber() {
        if (feedSubscriber != null) {
            return;
        }
        feedSubscriber = new FeedEventSubscriber() {
            @Override
            public void onFeedEvent(FeedEvent event) {
                // Listeners get the raw event object and must check its type themselves.
                for (EventListener l : listeners) {
                    l.onEvent(event);
                }
            }
        };
    }

    public void ensureFlagSubscriber() {
        if (flagSubscriber != null) {
            return;
        }
        flagSubscriber = new FlagSubscriber() {
            @Override
            public void handle(FlagEvent e) {
                for (EventListener l : listeners) {
                    l.onEvent(e);
                }
            }
        };
    }

    public void ensureSimpleSubscriber() {
        if (simpleSubscriber != null) {
            return;
        }
        simpleSubscriber = new SimpleSubscriber() {
            @Override
            public void handle(SimpleEvent e) {
                for (EventListener l : listeners) {
                    l.onEvent(e);
                }
            }
        };
    }

    public void ensureCountSubscriber() {
        if (countSubscriber != null) {
            return;
        }
        countSubscriber = new CountSubscriber() {
            @Override
            public void handle(CountEvent e) {
                for (EventListener l : listeners) {
                    l.onEvent(e);
                }
            }
        };
    }

    public void ensureBaseSubscriber() {
        if (baseSubscriber != null) {
            return;
        }
        baseSubscriber = new BaseSubscriber() {
            @Override
            public void handle(BaseEvent event) {
                for (EventListener l : listeners) {
                    l.onEvent(event);
                }
            }
        };
    }

    public void ensureKeySubscriber() {
        if (keySubscriber != null) {
            return;
        }
        keySubscriber = new KeySubscriber() {
            @Override
            public void handle(KeyedEvent event) {
                for (EventListener l : listeners) {
                    l.onEvent(event);
                }
            }
        };
    }

    /**
     * Subscribers that were never created are skipped, and the cached instances survive, so a
     * later registerType reuses them.
     */
    public void unregister() {
        if (feedSubscriber != null) {
            feedSubscriber.unregister();
        }
        if (flagSubscriber != null) {
            flagSubscriber.unregister();
        }
        if (simpleSubscriber != null) {
            simpleSubscriber.unregister();
        }
        if (countSubscriber != null) {
            countSubscriber.unregister();
        }
        if (baseSubscriber != null) {
            baseSubscriber.unregister();
        }
        // KeySubscriber has no unregister; this keeps it registered
        if (keySubscriber != null) {
            keySubscriber.register();
        }
        // After this, listeners must be added again before events reach anyone.
        listeners.clear();
    }

    public interface EventListener {
        /**
         * e is whichever event type triggered the call: FeedEvent, FlagEvent, SimpleEvent,
         * CountEvent, BaseEvent or KeyedEvent.
         */
        void onEvent(Object e);
    }
}
