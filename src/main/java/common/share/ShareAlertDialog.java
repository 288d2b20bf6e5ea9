/*
 * Builds and shows a styled alert dialog through a chained builder. buildView inflates the layout
 * and hides the message, buttons and divider. The setters fill in text and record which parts were
 * used, and show applies those records to visibility and backgrounds before it displays the
 * dialog. buildView must run before any setter or show, since they all use the views it creates.
 * Each button click runs the caller's listener and then dismisses the dialog.
 */
package common.share;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mv.drama.R;
import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

/**
 * 自定义Dialog
 *
 */
public class ShareAlertDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout contentLayout;

    private TextView titleView;
    private TextView messageView;
    private Button positiveButton, negativeButton;
    private View dividerView;

    private Display display;
    private boolean hasMessage = false;
    private boolean hasPositiveButton = false, hasNegativeButton = false;

    public ShareAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Everything starts hidden so that applyButtonVisibility can reveal only the parts the setters
     * marked; calling buildView again replaces all views and the dialog but keeps the has-flags.
     */
    public ShareAlertDialog buildView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_open_dialog, null);
        contentLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        messageView = (TextView) view.findViewById(R.id.txt_msg);
        messageView.setVisibility(View.GONE);
        negativeButton = (Button) view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = (Button) view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        dividerView = view.findViewById(R.id.btn_divider);
        dividerView.setVisibility(View.GONE);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog's width is the screen width less 84 dp; if dip2px gives 252 px, a 1080 px
        // wide screen yields 828 px.
        lp.width = context.getResources().getDisplayMetrics().widthPixels - UnitUtils.dip2px(context, 84);
        lp.dimAmount = 0.5f;
        // Plain assignment leaves FLAG_DIM_BEHIND as the only window flag, and that flag is what
        // lets the 0.5 dimAmount darken the screen behind.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialogWindow.setAttributes(lp);

        return this;
    }

    public ShareAlertDialog setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
        return this;
    }

    /**
     * The flag is set even for a null or empty message, so the message view is later shown blank
     * instead of staying hidden.
     */
    public ShareAlertDialog setMessage(CharSequence msg) {
        hasMessage = true;
        if (!TextUtils.isEmpty(msg)) {
            messageView.setText(msg);
        } else {
            messageView.setText("");
        }
        return this;
    }

    public ShareAlertDialog setMessageColor(int color) {
        messageView.setTextColor(color);
        return this;
    }

    /**
     * A null or empty text falls back to the default label. The listener may be null, and the
     * dialog is dismissed after it runs either way.
     */
    public ShareAlertDialog setPositiveButton(CharSequence text, final View.OnClickListener listener) {
        hasPositiveButton = true;
        if (TextUtils.isEmpty(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        return this;
    }

    public ShareAlertDialog setNegativeButton(CharSequence text, final View.OnClickListener listener) {
        hasNegativeButton = true;
        if (TextUtils.isEmpty(text)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        return this;
    }

    /**
     * There are four cases, set by which buttons were used. With none, the positive button is
     * shown alone with the default text and a listener that only dismisses. With both, the divider
     * shows and they get left and right backgrounds. A single button gets the single-button
     * background. The title view is never touched here.
     */
    private void applyButtonVisibility() {
        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }
        if (!hasPositiveButton && !hasNegativeButton) {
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

        if (hasPositiveButton && hasNegativeButton) {
            dividerView.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_right_selector);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_left_selector);
        }

        if (hasPositiveButton && !hasNegativeButton) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }

        if (!hasPositiveButton && hasNegativeButton) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }

    /**
     * Visibility is applied only at show time, so the setters can be called in any order before
     * it.
     */
    public void show() {
        applyButtonVisibility();
        dialog.show();
    }
}
