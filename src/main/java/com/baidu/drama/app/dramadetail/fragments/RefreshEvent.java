package com.baidu.drama.app.dramadetail.fragments;

/**
 * Posted on EventBus once the detail activity has handed new drama data to its pager, so the
 * episode list reloads from it.
 */
public class RefreshEvent {
}
