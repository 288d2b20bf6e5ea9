/*
 * Callbacks for dragging: start and end, a permission check, offset scrolling and raw touch
 * dispatch.
 */
package com.baidu.drama.app.detail.controller;

import android.view.MotionEvent;

/**
 * Handle touch events.
 */

public interface TouchController {
    void onDragStart();
    void onDragEnd();

    boolean canDrag();
    void onScrollTo(int dragOffset);

    void dispatchTouch(MotionEvent event);

}
