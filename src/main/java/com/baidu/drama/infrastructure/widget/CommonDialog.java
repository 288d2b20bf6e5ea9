/*
 * Wraps an AlertDialog that uses a custom layout with a title, a message, two text buttons and two
 * divider lines, and is configured through chained setters. The constructor builds and shows the
 * dialog right away, but only when given an Activity that is not finishing. In every other case
 * the view fields stay null, so each setter and dismiss() quietly does nothing. Button clicks go
 * to a ButtonClickListener, which receives this wrapper so it can call dismiss().
 */
package com.baidu.drama.infrastructure.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

public class CommonDialog {

    /**
     * Null when the constructor skipped building the dialog, so callers that read it directly must
     * check for null first.
     */
    public AlertDialog dialog;

    Context mContext ;
    TextView titleView;
    TextView messageView;
    TextView leftBtn;
    TextView rightBtn;
    View bottomLine, topLine;

    /**
     * Any Context that is not an Activity, such as an application context, leaves every field
     * except mContext null.
     */
    public CommonDialog(Context context) {
        mContext = context;
        if (mContext instanceof Activity && null != mContext && !((Activity) mContext).isFinishing()) {
            dialog = new AlertDialog.Builder(context).create();
            // Neither the back key nor a touch outside closes the dialog, so a button listener
            // calling dismiss() is the only way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The window content is set only after show(), and the views are looked up through
            // that window, so all six view fields are filled after the dialog is already visible.
            dialog.show();
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setContentView(R.layout.view_dialog);

            titleView = (TextView) window.findViewById(R.id.view_dialog_title);
            messageView = (TextView) window.findViewById(R.id.view_dialog_message);
            leftBtn = (TextView) window.findViewById(R.id.view_dialog_left);
            rightBtn = (TextView) window.findViewById(R.id.view_dialog_right);
            bottomLine = window.findViewById(R.id.line);
            topLine = window.findViewById(R.id.line_top);

            window.setGravity(Gravity.CENTER);
        }
    }

    public CommonDialog setTitle(String title) {
        if (titleView == null) {
            return this;
        }
        // An empty or null title hides both the title and the top divider, which collapses the
        // header.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            topLine.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        return this;
    }

    public CommonDialog setMessage(String message) {
        if (messageView == null) {
            return this;
        }
        messageView.setText(message);
        return this;
    }

    public CommonDialog setLeftButton(String name, final ButtonClickListener listener) {
        if (leftBtn == null) {
            return this;
        }
        // Concatenating with an empty string turns a null name into the text null instead of
        // throwing.
        leftBtn.setText("" + name);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does not close the dialog by itself, and with a null listener it only
                // runs the tracing calls.
                XrayTraceInstrument.enterViewOnClick(this, v);
                if (listener != null) {
                    listener.onClick(CommonDialog.this, v);
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        return this;
    }

    public CommonDialog setRightButton(String name, final ButtonClickListener listener) {
        if (rightBtn == null) {
            return this;
        }
        rightBtn.setText("" + name);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if (listener != null) {
                    listener.onClick(CommonDialog.this, v);
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        return this;
    }

    /**
     * Safe to call whether or not the constructor built a dialog.
     */
    public void dismiss() {
        if(dialog == null){
            return;
        }
        dialog.dismiss();
    }

    /**
     * Receives the wrapper rather than the raw AlertDialog, so handlers can chain back into
     * dismiss().
     */
    public interface ButtonClickListener {
        public abstract void onClick(CommonDialog dialog, View v);
    }
}
