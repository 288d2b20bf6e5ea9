/*
 * Builds a modal dialog with a title, an optional message and up to two buttons through a fluent
 * chain. build() must run first: it inflates the layout, looks up every view the setters write
 * into, hides the message and both buttons, and creates the Dialog. Each setter sets its text,
 * records a has-flag and, for buttons, installs a click handler. show() then turns those flags
 * into visibility and background choices before displaying. Every button click ends by dismissing
 * the dialog, after the caller's listener when one was given.
 */
package com.pridatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.baidu.mv.drama.R;

public class AlertDialogBuilder {

    private Context context;
    private Dialog dialog;
    private LinearLayout rootLayout;
    private Display display;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * Set by the setters and read only in applyButtonVisibility. Nothing here clears them, so one
     * call to a setter keeps its view shown for every later show().
     */
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Calling build() again replaces every view and the Dialog, but the has-flags keep their
     * earlier values.
     */
    public AlertDialogBuilder build() {
        // 获取自定义Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_save_video_permission, null);

        // 获取自定义Dialog布局中的控件
        rootLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);

        titleView = (TextView) view.findViewById(R.id.txt_title);

        messageView = (TextView) view.findViewById(R.id.txt_msg);
        // The message and both buttons start GONE; applyButtonVisibility reveals only those whose
        // setter ran, or a default positive button when neither button setter ran.
        messageView.setVisibility(View.GONE);
        negativeButton = (Button) view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = (Button) view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        // An empty string is replaced by a fixed placeholder title; any other value, including
        // null, goes straight to setText.
        if ("".equals(title)) {
            titleView.setText("标题");
        } else {
            titleView.setText(title);
        }
        return this;
    }

    public AlertDialogBuilder setMessage(String msg) {
        // The flag is set even for an empty message, in which case the placeholder text is what
        // appears.
        hasMessage = true;
        if ("".equals(msg)) {
            messageView.setText("内容");
        } else {
            messageView.setText(msg);
        }
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
        hasPositive = true;
        if ("".equals(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }
        // The caller's listener runs before dismiss, so it still sees the dialog open. It is
        // called without a null check, so it must be non-null.
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                listener.onClick(v);
                dialog.dismiss();
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        return this;
    }

    /**
     * Takes no listener: a click here only dismisses the dialog.
     */
    public AlertDialogBuilder setNegativeButton(String text) {
        hasNegative = true;

        if ("".equals(text)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                dialog.dismiss();
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        return this;
    }

    /**
     * The two flags select exactly one of four cases. A lone button gets the single selector
     * background; with both, positive takes the right selector and negative the left. Example:
     * only setPositiveButton called gives hasPositive true and hasNegative false, so the third
     * case shows just the positive button.
     */
    private void applyButtonVisibility() {
        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }

        // 默认添加一个按钮
        if (!hasPositive && !hasNegative) {
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XrayTraceInstrument.enterViewOnClick(this, v);
                    dialog.dismiss();
                    XrayTraceInstrument.exitViewOnClick();
                }
            });
        }

        // 两个按钮
        if (hasPositive && hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_right_selector);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_left_selector);
        }

        // 显示确定按钮
        if (hasPositive && !hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }

        // 显示取消按钮
        if (!hasPositive && hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }

    public void show() {
        // Visibility is applied here rather than in the setters, so the layout reflects every
        // setter called so far, in any order.
        applyButtonVisibility();
        dialog.show();
    }

}
