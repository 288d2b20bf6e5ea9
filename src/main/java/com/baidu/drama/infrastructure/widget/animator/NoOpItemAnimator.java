package com.baidu.drama.infrastructure.widget.animator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item animator that never animates. Every override here either does nothing or returns false, and
 * isRunning always reports false, so RecyclerView never waits on this animator.
 */
public class NoOpItemAnimator extends RecyclerView.ItemAnimator {
    @Override
    public boolean f(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
        return false;
    }

    @Override
    public boolean g(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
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
    public boolean h(RecyclerView.ViewHolder holder, RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
        return false;
    }

    @Override
    public void py() {

    }

    @Override
    public void pw() {

    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void e(RecyclerView.ViewHolder holder) {
    }
}
