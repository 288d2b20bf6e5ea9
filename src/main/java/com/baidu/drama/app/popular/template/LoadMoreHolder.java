/*
 * Shows the footer of a list that loads more items. bind passes the PlaybackFlags to
 * setItemLongClickListener, which picks the label text and whether the Lottie animation is shown
 * and running. onViewAttached and onViewDetached restart and stop the animation as the footer
 * scrolls in and out, but only once some data has been bound.
 */
package com.baidu.drama.app.popular.template;

import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.drama.app.dramadetail.model.PlaybackFlags;
import com.baidu.drama.infrastructure.adapter.BaseViewHolder;
import com.baidu.mv.drama.R;

public class LoadMoreHolder extends BaseViewHolder<PlaybackFlags> {

    private LottieAnimationView loadMoreAnimView;
    private TextView loadMoreLabel;
    private PlaybackFlags loadMoreData;

    public LoadMoreHolder(View itemView) {
        super(itemView);
        loadMoreAnimView = findViewById(R.id.load_more_anim_view);
        loadMoreLabel = findViewById(R.id.load_more_label);
    }

    @Override
    public void bind(PlaybackFlags data, int position) {
        setItemLongClickListener(data);
    }

    @Override
    public void onViewAttached() {
        // Before the first bind there is no state to restore, so attaching does nothing.
        if (loadMoreData == null) {
            return;
        }
        // The animation view is VISIBLE only in the loading case, so only that case resumes the
        // animation.
        if (loadMoreAnimView.getVisibility() == View.VISIBLE) {
            startLoadingAnim();
        }
    }

    @Override
    public void onViewDetached() {
        if (loadMoreData == null) {
            return;
        }
        // Cancelling on detach stops an off-screen animation; it resumes on the next attach if the
        // view is still visible.
        stopLoadingAnim();
    }

    /**
     * 根据加载状态更新动画和文案
     * @param data 加载状态数据 PlaybackFlags
     */
    public void setItemLongClickListener(PlaybackFlags data) {
        // Null leaves the previous state and stored data untouched.
        if (data == null) {
            return;
        }
        loadMoreData = data;
        // hasMore true is read as a failed load and takes priority over hasPre. hasMore false with
        // hasPre true means loading, with the animation running. Both false shows the load-more
        // text with no animation.
        if (data.getHasMore()) { //加载更多失败了
            loadMoreAnimView.setVisibility(View.GONE);
            stopLoadingAnim();
            loadMoreLabel.setText(R.string.widget_load_fail);
        } else {
            if (data.getHasPre()) { //加载更多中
                loadMoreAnimView.setVisibility(View.VISIBLE);
                startLoadingAnim();
                loadMoreLabel.setText(R.string.primary_load_more);
            } else {
                loadMoreAnimView.setVisibility(View.GONE);
                stopLoadingAnim();
                loadMoreLabel.setText(R.string.primary_load_more);
            }
        }
    }

    /**
     * The isAnimating check keeps repeated binds or attaches from starting the animation again
     * while it runs.
     */
    private void startLoadingAnim() {
        if (!loadMoreAnimView.isAnimating()) {
            loadMoreAnimView.playAnimation();
        }
    }

    /**
     * Cancels only a running animation, so it can be called in every non-loading state.
     */
    private void stopLoadingAnim() {
        if (loadMoreAnimView.isAnimating()) {
            loadMoreAnimView.cancelAnimation();
        }
    }
}
