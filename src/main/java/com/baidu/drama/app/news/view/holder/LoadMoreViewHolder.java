/*
 * Shows the load-more footer and turns its animation on or off from the item's loading flag.
 */
package com.baidu.drama.app.news.view.holder;

import android.view.View;

import com.baidu.drama.app.news.message.LoadMoreItem;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.drama.infrastructure.widget.LoadMoreView;

public class LoadMoreViewHolder extends BaseViewHolder<LoadMoreItem> {
    private LoadMoreView loadMoreView;

    public LoadMoreViewHolder(View itemView) {
        super(itemView);
        // The item view must be a LoadMoreView, which createViewHolder2 supplies.
        this.loadMoreView = (LoadMoreView) itemView;
    }

    @Override
    public void bind(LoadMoreItem item, int position) {
        // A null item hides the animation, the same as loading being false.
        if (item != null && item.isLoading()) {
            this.loadMoreView.setmAnimViewVisibility(View.VISIBLE);
        } else {
            this.loadMoreView.setmAnimViewVisibility(View.GONE);
        }
    }
}
