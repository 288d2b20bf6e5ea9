/*
 * Plugs into RecyclerView as its item animator so that adds, removes, moves and changes take
 * effect without any animation. Each animate callback completes the holder's bookkeeping on the
 * spot, so nothing is ever queued for runPendingAnimations.
 */
package com.baidu.drama.infrastructure.widget.animator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item animator that never animates. Every animate call reports its holders finished at once and
 * returns false, and isRunning always reports false, so RecyclerView never waits on this animator.
 */
public class NoOpItemAnimator extends RecyclerView.ItemAnimator {
    @Override
    public boolean animateDisappearance(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
        dispatchAnimationFinished(holder);
        // Returning false tells RecyclerView that no runPendingAnimations call is needed for this
        // holder.
        return false;
    }

    @Override
    public boolean animateAppearance(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
        dispatchAnimationFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
        dispatchAnimationFinished(oldHolder);
        // oldHolder and newHolder can be the same object when a change is handled in place, and
        // this check makes sure that holder is reported finished only once.
        if (newHolder != oldHolder) {
            dispatchAnimationFinished(newHolder);
        }
        return false;
    }

    @Override
    public boolean animatePersistence(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
        dispatchAnimationFinished(holder);
        return false;
    }

    /**
     * Every animate method has already finished its holders, so there is nothing pending to run.
     */
    @Override
    public void runPendingAnimations() {

    }

    @Override
    public void endAnimations() {

    }

    @Override
    public boolean isRunning() {
        return false;
    }

    /**
     * No animation is ever in flight for a holder, so there is nothing to end.
     */
    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
    }
}
