package com.baidu.drama.infrastructure.widget.animator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item animator that never animates. Every override here either does nothing or returns false, and
 * isRunning always reports false, so RecyclerView never waits on this animator.
 */
public class NoOpItemAnimator extends RecyclerView.ItemAnimator {
    @Override
    public boolean animateDisappearance(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
        return false;
    }

    @Override
    public boolean animateAppearance(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
        return false;
    }

    /**
     * Returning false reports that no change animation was scheduled for these holders.
     */
    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
        return false;
    }

    @Override
    public boolean animatePersistence(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
        return false;
    }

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

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
    }
}
