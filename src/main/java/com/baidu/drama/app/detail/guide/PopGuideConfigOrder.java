package com.baidu.drama.app.detail.guide;

/**
 * When multiple popup guide are shown, the executing order is defined by the declaration order.
 */

public enum PopGuideConfigOrder {
    /**
     * Reordering these constants changes which guide runs first.
     */
    SCROLL_GUIDE,
    PAUSE_GUIDE,
    SPEED_GUIDE,
    SUBSCRIBE_DRAMA_GUIDE,
}
