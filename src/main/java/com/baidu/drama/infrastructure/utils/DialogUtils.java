/*
 * Builds two-button confirm dialogs, taking the content and the ok and cancel labels from
 * resources and leaving the title empty. buildDialog creates a dialog only for the activity
 * currently registered as on screen, so every entry point can return null and callers must check
 * for it.
 */
package com.baidu.drama.infrastructure.utils;

import android.content.Context;
import android.view.View;

import com.baidu.drama.infrastructure.widget.CommonDialog;
import com.baidu.hao123.framework.manager.ActivityRegistry;
import com.baidu.mv.drama.R;

public class DialogUtils {
    public static CommonDialog showConfirmDialog(final Context context, final int contentId, final View.OnClickListener onClickListener) {
        String content = context.getResources().getString(contentId);
        return showConfirmDialog(context, content, onClickListener);
    }

    public static CommonDialog showConfirmDialog(final Context context, final String content, final View.OnClickListener onClickListener) {
        String title = "";
        String ok = context.getResources().getString(R.string.dialog_ok);
        String cancel = context.getResources().getString(R.string.dialog_cancel);
        return buildDialog(context, title, content, ok, cancel, onClickListener);
    }

    /**
     * 仅当context为当前页面时才创建弹窗，否则返回null
     */
    public static CommonDialog buildDialog(final Context context, final String title, final String message,
                                           final String leftBtnName, final String rightBtnName, final View.OnClickListener listener) {
        // Compared by reference, so an application context or an activity that is not current gets
        // no dialog.
        if (ActivityRegistry.getInstance().getCurrentActivity() != context) {
            return null;
        }
        return new CommonDialog(context).setTitle(title).setMessage(message)
                .setLeftButton(leftBtnName, new CommonDialog.ButtonClickListener() {

                    @Override
                    public void onClick(CommonDialog builder, View v) {
                        // The left button runs the caller's listener first and then dismisses; the
                        // listener may be null.
                        if (listener != null) {
                            listener.onClick(v);
                        }
                        builder.dismiss();
                    }
                }).setRightButton(rightBtnName, new CommonDialog.ButtonClickListener() {

                    @Override
                    public void onClick(CommonDialog builder, View v) {
                        // The right button only dismisses and fires no callback.
                        builder.dismiss();
                    }
                });
    }
}
