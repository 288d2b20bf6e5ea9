package com.pridatec.listener;

/**
 * Told when a comment was removed from a list, so its owner can update the count and the empty
 * view.
 */
public interface CommentChangeListener {
    void onCommentRemoved();
}
