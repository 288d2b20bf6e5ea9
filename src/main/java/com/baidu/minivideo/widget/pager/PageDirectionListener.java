/*
 * Infers the direction of a page swipe from the pixel offsets reported while a swipe is active. A
 * state-1 change starts a swipe and clears both samples. onPageScrolled then stores the first
 * offset and keeps overwriting the last one. A state-2 change turns the two samples into a
 * transition type, using the orientation and the sign of their difference. The swiping flag stays
 * set until endSwipe is called, and the type is only recomputed while it is set.
 */
package com.baidu.minivideo.widget.pager;

import com.baidu.minivideo.widget.container.PageContainer;

public class PageDirectionListener extends PageContainer.OnPageChangeListener {
    private final int orientation;
    private boolean swiping;
    private int firstPosition;
    private int lastPosition;
    /**
     * Stays -1 until a swipe resolves. It is then 3 or 4 for orientation 0, and 5 or 6 for any
     * other orientation.
     */
    private int transitionType;

    public PageDirectionListener(int orientation) {
        this.orientation = orientation;
        // -1 marks a sample slot as empty.
        firstPosition = lastPosition = -1;
        this.transitionType = -1;
    }

    public final boolean isSwiping() {
        return swiping;
    }

    public final int getTransitionType() {
        return transitionType;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        if (state == 1) {
            swiping = true;
            firstPosition = -1;
            lastPosition = -1;
        } else if (state == 2) {
            if (swiping) {
                // With a single sample, lastPosition is still -1 and the type is -1, unresolved.
                transitionType = lastPosition == -1 ? -1
                        : orientation == 0
                        ? resolveHorizontalType(firstPosition, lastPosition)
                        : resolveVerticalType(firstPosition, lastPosition);
            }
            // Samples are cleared on every state 2, so a later swipe never reuses stale offsets.
            firstPosition = -1;
            lastPosition = -1;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!swiping) {
            return;
        }
        if (firstPosition == -1) {
            firstPosition = positionOffsetPixels;
        } else {
            lastPosition = positionOffsetPixels;
        }
    }

    public final void endSwipe() {
        swiping = false;
    }

    private int resolveHorizontalType(int from, int to) {
        // Only a positive difference gives 3. Example: from 100 to 40 gives -60, so the type is 4.
        // Equal samples also give 4.
        int value = to - from;
        return value > 0
                ? 3
                : 4;
    }

    private int resolveVerticalType(int from, int to) {
        // Same rule as the horizontal case: 20 to 80 gives +60, so the type is 5; zero or negative
        // gives 6.
        int value = to - from;
        return value > 0
                ? 5
                : 6;
    }
}
