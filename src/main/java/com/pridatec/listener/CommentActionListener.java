package com.pridatec.listener;

/**
 * What happens in a comment list, told to the page that opened it.
 */
public interface CommentActionListener {
    /**
     * The list (or, with isDetail, the replies of one comment) or its input was shown.
     */
    void onShow(boolean isDetail);

    void onDismiss(boolean isDetail);

    /**
     * The draft left in the input when it closed, "" after a post.
     */
    void onInputChanged(String text);

    /**
     * A comment was deleted: isOwner when the content's author deleted it, clickType "click" or
     * "long_press".
     */
    void onCommentDeleted(boolean isOwner, String clickType);

    /**
     * The first page of comments is shown.
     */
    void onCommentsLoaded();

    /**
     * The comment count of the thread after a load.
     */
    void onLoadFinished(int count);

    void onLikeClick();

    /**
     * The user sent a comment or reply; the request is under way.
     */
    void onPublished();

    /**
     * A comment was added (isAdd) or deleted; count is the number of replies deleted with it.
     */
    void onCommentCountChanged(boolean isAdd, int count);

    void onAvatarClick();
}
