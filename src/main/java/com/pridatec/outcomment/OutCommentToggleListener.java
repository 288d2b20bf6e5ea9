/*
 * Callback that reports whether the outside comment strip should now be shown.
 */
package com.pridatec.outcomment;

public interface OutCommentToggleListener {
    void onToggle(boolean isShowOutComment);
}
