/*
 * Drives a load-more footer from PlaybackFlags. The flags choose whether the loading animation
 * shows and which label text appears.
 */
package com.baidu.drama.app.dramadetail.holder;

import android.view.View;

import com.baidu.drama.app.dramadetail.model.PlaybackFlags;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.mv.drama.R;
import com.pridatec.view.LoadMoreView;

/**
 * 选集加载更多的 ViewHolder
 */


public class LoadMoreViewHolder extends BaseViewHolder<PlaybackFlags> {

    LoadMoreView loadMoreView;

    public LoadMoreViewHolder(View itemView) {
        super(itemView);
        loadMoreView = (LoadMoreView) itemView.findViewById(R.id.load_more);
    }

    @Override
    public void bind(PlaybackFlags model, int position) {
        // hasMore is checked first and wins over hasPre: it hides the animation and shows the
        // error_label string. hasPre alone shows the animation with no label, and when neither
        // flag is set both are hidden.
        if (model.getHasMore()) {
            loadMoreView.setmAnimViewVisibility(View.GONE);
            loadMoreView.setLoadmoreLabel(R.string.error_label);
        } else if (model.getHasPre()) {
            loadMoreView.setmAnimViewVisibility(View.VISIBLE);
            loadMoreView.setLoadmoreLabel("");
        } else {
            loadMoreView.setmAnimViewVisibility(View.GONE);
            loadMoreView.setLoadmoreLabel("");
        }
    }
}
