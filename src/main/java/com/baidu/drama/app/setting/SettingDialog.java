/*
 * Builds a dialog pinned to the bottom of the screen from a fixed layout with up to three buttons.
 * SettingDialogBuilder collects texts, listeners and options through chained setters. build then
 * inflates the layout, sets up and dims the window, picks one of two button containers by the
 * preset-state flag and wires each button. A button whose text was never set is hidden, and a
 * click passes the dialog and the DialogInterface button constant to its listener. Nothing here
 * dismisses the dialog on a button click, so listeners must do that themselves.
 */
package com.baidu.drama.app.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.baidu.drama.Application;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

public class SettingDialog extends Dialog {

    /**
     * theme is a style resource; build passes PickerButton.
     */
    public SettingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The Class Builder.
     */
    public static class SettingDialogBuilder {
        private Context context;

        private String positiveText;

        private String negativeText;

        private String neutralText;

        private DialogInterface.OnClickListener positiveListener;

        private DialogInterface.OnClickListener negativeListener;

        private DialogInterface.OnClickListener neutralListener;
        /**
         * Color resource for the positive button's text. It defaults to white and is applied only
         * when hasPresetState is false.
         */
        private int buttonColor;

        /**
         * Defaults to true and decides which container and button pair build uses.
         */
        private boolean hasPresetState;

        /**
         * In build, 1 gives the positive button and 2 gives the neutral button the brand color;
         * any other value leaves both as laid out.
         */
        private int highlightButton = 0; // No button highlighted

        /**
         * Assigned anew on each build call from that call's inflated view, so they refer to the
         * most recently built dialog.
         */
        private Button positiveButton;
        private Button neutralButton;
        private Button negativeButton;

        public SettingDialogBuilder(Context context) {
            this.buttonColor = R.color.white;
            this.hasPresetState = true;
            this.context = context;
        }

        /**
         * @param textId   the positive button text
         * @param listener the positive button listener
         */
        public SettingDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // The text is read from resources when this setter runs, not in build.
            this.positiveText = (String) context.getText(textId);
            this.positiveListener = listener;
            return this;
        }

        public SettingDialogBuilder setPositiveButtonWithColor(int textId, int color,
                                                               DialogInterface.OnClickListener listener) {
            // Works like setPositiveButton but also stores a color resource, which build applies
            // only in the no-preset layout.
            this.positiveText = (String) context.getText(textId);
            this.positiveListener = listener;
            this.buttonColor = color;
            return this;
        }

        /**
         * @param textId   the negative button text
         * @param listener the negative button listener
         */
        public SettingDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(textId);
            this.negativeListener = listener;
            return this;
        }

        /**
         * @param text     the neutral button text
         * @param listener the neutral button listener
         */
        public SettingDialogBuilder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            // Unlike the other button setters, it takes a ready string rather than a resource id.
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        public SettingDialogBuilder setPresetState(boolean hasPresetState) {
            this.hasPresetState = hasPresetState;
            return this;
        }

        /**
         * Builds the dialog.
         *
         * @return the setting dialog
         * @see SettingDialog
         */
        public SettingDialog build() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new dialog and view are made on every call, so one builder can build several
            // dialogs.
            final SettingDialog dialog = new SettingDialog(context, com.baidu.mv.drama.R.style.PickerButton);
            View dialogView = inflater.inflate(com.baidu.mv.drama.R.layout.edit_user_info, null);
            Window window = dialog.getWindow();
            // The window sits at the bottom, wraps its content height and dims what lies behind it
            // to 0.3. Assigning flags replaces any flags the window had with FLAG_DIM_BEHIND
            // alone.
            window.setGravity(Gravity.BOTTOM);
            final WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.3f;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
            dialog.setContentView(dialogView);

            // Both containers exist in the layout, and only the chosen one is made visible; its
            // two buttons serve as positive and neutral, while the cancel button is shared by
            // both.
            if (hasPresetState) {
                dialogView.findViewById(com.baidu.mv.drama.R.id.container_for_has_presedstate).setVisibility(View.VISIBLE);
                positiveButton = (Button) dialogView
                        .findViewById(com.baidu.mv.drama.R.id.user_first_btn_sex);
                neutralButton = (Button) dialogView
                        .findViewById(com.baidu.mv.drama.R.id.user_second_btn_sex);
            } else {
                dialogView.findViewById(com.baidu.mv.drama.R.id.container_for_no_presedstate).setVisibility(View.VISIBLE);
                positiveButton = (Button) dialogView
                        .findViewById(com.baidu.mv.drama.R.id.user_first_btn);
                neutralButton = (Button) dialogView
                        .findViewById(com.baidu.mv.drama.R.id.user_second_btn);
                // buttonColor is used only here, so a color given with setPositiveButtonWithColor
                // has no effect while hasPresetState is true.
                positiveButton.setTextColor(
                        Application.getInstance().getResources().getColor(buttonColor));
            }

            negativeButton = (Button) dialogView
                    .findViewById(com.baidu.mv.drama.R.id.btn_cancel);

            // With null text the button is hidden and gets no listener; with text but a null
            // listener, a click does nothing.
            if (positiveText != null) {
                positiveButton.setText(positiveText);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XrayTraceInstrument.enterViewOnClick(this, v);
                        if (positiveListener != null) {
                            // The listener receives the built dialog, so it can dismiss it,
                            // together with BUTTON_POSITIVE as the button constant.
                            positiveListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }
                        XrayTraceInstrument.exitViewOnClick();
                    }
                });
                if (highlightButton == 1) {
                    positiveButton.setTextColor(
                            Application.getInstance().getResources().getColor(com.baidu.mv.drama.R.color.brand_color));
                }
            } else {
                positiveButton.setVisibility(View.GONE);
            }
            if (neutralText != null) {
                neutralButton.setText(neutralText);
                neutralButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XrayTraceInstrument.enterViewOnClick(this, v);
                        if (neutralListener != null) {
                            // The neutral and negative buttons pass BUTTON_NEUTRAL and
                            // BUTTON_NEGATIVE in the same way.
                            neutralListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEUTRAL);
                        }
                        XrayTraceInstrument.exitViewOnClick();
                    }
                });
                if (highlightButton == 2) {
                    neutralButton.setTextColor(
                            Application.getInstance().getResources().getColor(com.baidu.mv.drama.R.color.brand_color));
                }
            } else {
                neutralButton.setVisibility(View.GONE);
            }
            if (negativeText != null) {
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XrayTraceInstrument.enterViewOnClick(this, v);
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                        XrayTraceInstrument.exitViewOnClick();
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
            }

            // A touch outside cancels the dialog without calling any of the three button
            // listeners.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }
}
