/*
 * Looks at the children of a LinearLayoutManager to tell whether a LayoutTransition is a likely
 * reason for bad page offsets. If more than one child is laid out and the children tile the scroll
 * axis without gaps, the answer is false. Otherwise every child's view tree is searched for a
 * ViewGroup whose LayoutTransition is changing layout. PageScrollListener uses the result to pick
 * which error message to throw when a page has a negative offset.
 */
package com.baidu.minivideo.widget.container;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.Arrays;
import java.util.Comparator;

final class LayoutChecker {
    /**
     * Shared zero-margin params for children whose layout params carry no margins. They are only
     * read, never changed.
     */
    private static final ViewGroup.MarginLayoutParams DEFAULT_MARGINS = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private LinearLayoutManager layoutManager;

    static {
        DEFAULT_MARGINS.setMargins(0, 0, 0, 0);
    }

    LayoutChecker(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    boolean canAnimateScroll() {
        // For example, two or more pages laid edge to edge give false at once. A single child, or
        // children with gaps or overlaps, fall through to the transition search.
        if (childrenAreContiguous() && layoutManager.getChildCount() > 1) {
            return false;
        } else {
            return hasChangingLayoutChild();
        }
    }

    private boolean childrenAreContiguous() {
        int childCount = layoutManager.getChildCount();
        // No children counts as contiguous, but canAnimateScroll then still goes on to the search,
        // which finds nothing and returns false.
        if (childCount == 0) {
            return true;
        } else {
            boolean asHorizontal = layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;
            // Each row holds a child's [start, end] along the scroll axis, with margins included.
            int[][] bounds = new int[childCount][2];
            int w;
            for (w = 0; w < childCount; ++w) {
                View child = layoutManager.getChildAt(w);
                if (child == null) {
                    throw new IllegalStateException("null view contained in the view hierarchy");
                }

                ViewGroup.LayoutParams params = child.getLayoutParams();
                ViewGroup.MarginLayoutParams margins;
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    margins = (ViewGroup.MarginLayoutParams) params;
                } else {
                    margins = DEFAULT_MARGINS;
                }

                // For example, left 100 with leftMargin 8 gives start 92, and right 1100 with
                // rightMargin 8 gives end 1108.
                bounds[w][0] = asHorizontal
                        ? child.getLeft() - margins.leftMargin
                        : child.getTop() - margins.topMargin;
                bounds[w][1] = asHorizontal
                        ? child.getRight() + margins.rightMargin
                        : child.getBottom() + margins.bottomMargin;
            }

            // Sorting by start lets neighbours be compared pair by pair, whatever order getChildAt
            // returns.
            Arrays.sort(bounds, new Comparator<int[]>() {
                public int compare(int[] lhs, int[] rhs) {
                    return lhs[0] - rhs[0];
                }
            });

            for (w = 1; w < childCount; ++w) {
                // Each end must equal the next start exactly, so a 1-pixel gap or overlap fails.
                if (bounds[w - 1][1] != bounds[w][0]) {
                    return false;
                }
            }

            // w is reused here to hold the extent of the first child.
            w = bounds[0][1] - bounds[0][0];
            // For example, with bounds [-200,800] and [800,1800] the first extent is 1000. The
            // start -200 is at most 0 and the last end 1800 is at least 1000, so the result is
            // true.
            return bounds[0][0] <= 0 && bounds[childCount - 1][1] >= w;
        }
    }

    private boolean hasChangingLayoutChild() {
        int childCount = layoutManager.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = layoutManager.getChildAt(i);
            if (hasChangingLayoutDescendant(child)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Depth-first search that stops at the first hit. A plain View always gives false.
     */
    private static boolean hasChangingLayoutDescendant(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            LayoutTransition lt = vg.getLayoutTransition();
            if (lt != null && lt.isChangingLayout()) {
                return true;
            }

            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                if (hasChangingLayoutDescendant(vg.getChildAt(i))) {
                    return true;
                }
            }
        }

        return false;
    }
}
