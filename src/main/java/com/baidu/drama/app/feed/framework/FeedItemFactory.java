/*
 * Base for per-template factories that turn a JSON object into a FeedItem and create the matching
 * view holder. Code in the same package sets the FeedAction and EventHub; subclasses read the
 * action through getFeedAction.
 */
package com.baidu.drama.app.feed.framework;

import android.view.ViewGroup;

import com.baidu.drama.app.refresh.event.EventHub;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FeedItemFactory {
    private FeedAction feedAction;
    private EventHub logHelper;

    protected final FeedAction getFeedAction() {
        return feedAction;
    }

    void setFeedAction(FeedAction action) {
        feedAction = action;
    }

    void setLogHelper(EventHub helper) {
        this.logHelper = helper;
    }


    abstract public FeedItem parseItem(JSONObject data) throws JSONException;

    abstract public FeedViewHolder createViewHolder(ViewGroup parent);

}
