package com.pridatec.outcomment;

/**
 * Told when the user likes (true) or unlikes a comment in the list.
 */
public interface LikeListener {
    void onLikeChanged(boolean isLike);
}
