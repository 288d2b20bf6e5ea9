package com.baidu.drama.infrastructure.swipeback;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.drama.infrastructure.fragment.swipefragment.SwipeBackLayout;

/**
 * The swipe-to-close layout of BaseNewSwipeActivity, set up by the edge a swipe starts from.
 */
public class NewSwipeBackLayout extends SwipeBackLayout {

    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;
    public static final int EDGE_TOP = 4;
    public static final int EDGE_BOTTOM = 8;

    public NewSwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A swipe from the left edge closes toward the right, and so on: the edge picks the
     * direction (mode 2 right, 1 left, 4 down, 3 up).
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        if ((edgeFlags & EDGE_LEFT) != 0) {
            setModel(2);
        } else if ((edgeFlags & EDGE_RIGHT) != 0) {
            setModel(1);
        } else if ((edgeFlags & EDGE_TOP) != 0) {
            setModel(4);
        } else if ((edgeFlags & EDGE_BOTTOM) != 0) {
            setModel(3);
        }
    }
}
