/*
 * Base view holder for feed items that keeps its root view. The payload bind variant defaults to a
 * full bind, and the show, hide and recycle hooks do nothing unless overridden.
 */
package com.baidu.drama.app.feed.framework;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class FeedViewHolder extends RecyclerView.ViewHolder {
    public View view;

    public FeedViewHolder(View view) {
        super(view);
        this.view = view;
    }

    public abstract void bind(FeedItem item, int position);

    public void bind(FeedItem item, int position, List<Object> payloads) {
        bind(item, position);
    }

    public void onShow() {

    }

    public void onHide() {

    }

    public void onRecycle() {

    }
}
