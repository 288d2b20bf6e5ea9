/*
 * A callback for detail-page buttons that tells the receiver which of three button types was
 * clicked.
 */
package com.baidu.drama.app.dramadetail;

public interface DetailClickListener {
    enum ButtonType {
        TYPE_CONTINUE_CLICK, TYPE_REMARK_CLICK, TYPE_NOVEL_DETAIL
    }

    void onButtonClick(ButtonType buttonType);
}
