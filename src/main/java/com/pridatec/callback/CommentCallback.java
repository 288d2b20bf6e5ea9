package com.pridatec.callback;

/**
 * Events of a comment list opened with CommentDialog.show, for hosts that follow the count and
 * the input of the list.
 */
public interface CommentCallback {
    /**
     * The total the server reported with the first page.
     */
    void onCommentCountChanged(int total);

    /**
     * A comment was added (isAdd) or deleted; sub is the number of replies deleted with it.
     */
    void onCommentChanged(boolean isAdd, int sub);

    /**
     * A comment was deleted: isOwner when the content's author deleted it, and from where.
     */
    void onCommentPublished(boolean isOwner, String from);

    void onTextChanged(String text);

    void onDialogShow();

    void onDialogDismiss();

    void onCancel();

    void onCommentsLoaded();
}
