package common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mv.drama.R;

/**
 * A message with a confirm and a cancel button, in the same layout as the app's other dialogs.
 * Call builder() first, then the setters, then show(). Either button closes the dialog after its
 * listener has run.
 */
public class ConfirmDialogBuilder {

    private final Context context;
    private Dialog dialog;
    private TextView messageView;
    private TextView negativeButton;
    private TextView positiveButton;

    public ConfirmDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Creates the dialog without a title; it can be cancelled with back or an outside touch
     * unless setCancelable(false) is called.
     */
    public ConfirmDialogBuilder builder() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.findViewById(R.id.view_dialog_title).setVisibility(View.GONE);
        dialog.findViewById(R.id.line_top).setVisibility(View.GONE);
        messageView = (TextView) dialog.findViewById(R.id.view_dialog_message);
        negativeButton = (TextView) dialog.findViewById(R.id.view_dialog_left);
        positiveButton = (TextView) dialog.findViewById(R.id.view_dialog_right);
        // Until a setter is called, both buttons just close the dialog.
        bind(negativeButton, null);
        bind(positiveButton, null);
        return this;
    }

    public ConfirmDialogBuilder setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public ConfirmDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public ConfirmDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        bind(positiveButton, listener);
        return this;
    }

    public ConfirmDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        bind(negativeButton, listener);
        return this;
    }

    /**
     * A cancel button that only closes the dialog.
     */
    public ConfirmDialogBuilder setNegativeButton(String text) {
        return setNegativeButton(text, null);
    }

    /**
     * Does nothing when the context is an activity that is already finishing.
     */
    public void show() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void bind(TextView button, final View.OnClickListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
    }
}
