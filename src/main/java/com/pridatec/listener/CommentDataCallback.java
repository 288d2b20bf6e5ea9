package com.pridatec.listener;

import com.pridatec.model.CommentData;

/**
 * Changes made in the replies of one comment, handed back to the list the comment came from.
 */
public interface CommentDataCallback {
    /**
     * A reply was posted under the comment parentId.
     */
    void onReplyAdded(CommentData.CommentItem.Reply reply, String parentId);

    /**
     * The reply id under the comment parentId was deleted; an empty parentId means the comment
     * id itself was deleted.
     */
    void onCommentRemoved(String parentId, String id);
}
