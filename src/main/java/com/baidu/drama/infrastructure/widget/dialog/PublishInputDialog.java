/*
 * Hosts a bottom-anchored, full-width text input sheet as a DialogFragment, with a length counter,
 * optional cancel and confirm buttons and an optional footer. Callers set the hint, buttons,
 * footer and maximum length before the view is created, because onCreateView reads those fields
 * once when it builds the view. Each edit updates the counter and the confirm button's enabled
 * state and is forwarded to an InputListener, which is either set directly or taken from the
 * hosting activity on attach. The back key, the buttons and the editor's done action all close
 * through dismiss(), which hides the keyboard and dismisses while allowing state loss.
 */
package com.baidu.drama.infrastructure.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.hao123.framework.activity.BaseActivity;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
public class PublishInputDialog extends DialogFragment implements View.OnClickListener, PublishEditText.BackListener {
    public static String TAG = "PublishInputDialog";
    private BaseActivity activity;
    private Context mContext;
    private PublishEditText editText;
    private RelativeLayout rootLayout;

    /**
     * Initial content: onCreateView writes it into the field and uses it for the first counter
     * update.
     */
    private CharSequence text = "";
    private CharSequence hintText;
    private CharSequence footerText;

    private TextView cancelView;
    private TextView okView;
    private TextView restrictView;
    private TextView footerView;

    private boolean showButtons;
    private boolean showFooter;
    private boolean paused = false;

    /**
     * Defaults to 0, so without setMaxLength the length filter built in onCreateView admits no
     * characters.
     */
    private int maxLength;

    private InputListener listener;

    public interface InputListener {
        void onCancel();
        void onOk();
        void onInputChanged(CharSequence input);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is set only when getActivity() returns a BaseActivity.
        mContext = getActivity();
        if (mContext instanceof BaseActivity) {
            activity = (BaseActivity) mContext;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This runs on attach, so it replaces a listener set earlier through setListener whenever
        // getActivity() implements InputListener.
        if (getActivity() instanceof InputListener) {
            listener = (InputListener) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView has set up the window, and re-applies the 50% dim each time the
        // fragment starts.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount = 0.5f;
        window.setAttributes(wl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Touching outside closes the dialog through its own cancel path, which does not pass
        // through the dismiss() override below.
        this.getDialog().setCanceledOnTouchOutside(true);
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.view_input_edit_dialog, container, false);
        rootLayout.setFocusableInTouchMode(true);

        Window window = getDialog().getWindow();
        // A transparent background and zero decor padding let the layout reach the screen edges.
        // Together with bottom gravity and MATCH_PARENT width, this lays the dialog out as a
        // full-width strip at the bottom.
        window.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        window.getDecorView().setPadding(0, 0, 0, 0);      
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        rootLayout.setFocusableInTouchMode(true);
        // Back pressed while the root layout has focus closes the dialog through the same dismiss
        // path as the buttons.
        rootLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissDialog();
                    return true;
                }
                return false;
            }
        });
        
        editText = (PublishEditText) rootLayout.findViewById(R.id.detail_add_comment_edittext);
        restrictView = (TextView) rootLayout.findViewById(R.id.publish_restrict);
        cancelView = (TextView) rootLayout.findViewById(R.id.publish_dialog_edit_cancel);
        okView = (TextView) rootLayout.findViewById(R.id.publish_dialog_edit_ok);
        footerView = (TextView) rootLayout.findViewById(R.id.publish_dialog_footer_text);

        editText.setText(text);
        if (!TextUtils.isEmpty(hintText)) {
            editText.setHint(hintText);
        }

        // maxLength is read only here, so calling setMaxLength after the view exists has no effect
        // until the view is created again.
        InputFilter[] filter = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
        editText.setFilters(filter);

        // Buttons are made visible and clickable only on request; otherwise they keep the layout's
        // own visibility and get no click handler.
        if (showButtons) {
            cancelView.setVisibility(View.VISIBLE);
            okView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(this);
            okView.setOnClickListener(this);
        }

        if (showFooter) {
            footerView.setVisibility(View.VISIBLE);
            // A null or empty footer text is shown as an empty string.
            footerView.setText(TextUtils.isEmpty(footerText) ? "": footerText);
        }

        // A back press while the keyboard is open reaches this dialog through
        // PublishEditText.onKeyPreIme, before the input method handles it.
        editText.setBackListener(this);
        
        XrayTraceInstrument.addTextChangedListener(editText, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The confirm button is enabled only while the field holds at least one character.
                okView.setEnabled(!TextUtils.isEmpty(charSequence));
                updateRestrictText(charSequence);
                if (listener != null) {
                    listener.onInputChanged(editText.getText());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done, Send or an Enter key-down all close the dialog, and returning true marks
                // the action as consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND
                        || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode()
                        && KeyEvent.ACTION_DOWN == keyEvent.getAction())) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        // This must come after editText is bound above, because setOrientation throws when
        // editText is null.
        setOrientation(mContext.getResources().getConfiguration().orientation);

        editText.requestFocus();

        // Shows the counter for the initial text before any edit fires the watcher.
        updateRestrictText(text);

        return rootLayout;
    }

    public void setHintText(CharSequence hintText) {
        this.hintText = hintText;
    }

    /**
     * @param showButtons whether to show buttons or not
     */
    public void setShowButtons(boolean showButtons) {
        this.showButtons = showButtons;
    }

    /**
     * @param showFooter whether to show the footer or not
     * @param footerText text of the footer
     */
    public void setFooter(boolean showFooter, String footerText) {
        this.showFooter = showFooter;
        this.footerText = footerText;
    }

    /**
     * @param length Maximum length of EditText
     */
    public void setMaxLength(int length) {
        this.maxLength = length;
    }

    /**
     * 设置输入监听
     */
    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The feature must be requested before content is set, so it is done here, ahead of
        // onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The keyboard hide is posted 400 ms ahead on the edit text's queue, so it runs after this
        // dismissal has completed. This requires onCreateView to have bound editText.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager   imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }, 400);

        super.onDismiss(dialog);
    }

    public static PublishInputDialog newInstance() {
        return new PublishInputDialog();
    }

    /**
     * Must be called after onCreateView has bound editText; before that it throws
     * NullPointerException. Portrait lets the field grow with its content, landscape pins it to a
     * single 32dp height, and any other orientation value leaves the layout unchanged.
     */
    public void setOrientation(int orientation) throws NullPointerException{
        if(editText == null){
            throw new NullPointerException();
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                editText.setLayoutParams(layoutParams);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = DisplayUtils.dip2px(mContext, 32);
                editText.setLayoutParams(layoutParams);
                editText.setMinHeight(DisplayUtils.dip2px(mContext, 32));
                editText.setMaxHeight(DisplayUtils.dip2px(mContext, 32));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        XrayTraceInstrument.enterViewOnClick(this, view);
        int id = view.getId();
        // The dialog is dismissed first, and the listener is told afterwards.
        if (id == R.id.publish_dialog_edit_cancel) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }

        } else if (id == R.id.publish_dialog_edit_ok) {
            dismiss();
            if (listener != null) {
                listener.onOk();
            }
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    @Override
    public void onBackPressed(AppCompatEditText editText) {
        // This closes the dialog only while it is showing. PublishEditText still consumes the back
        // event either way, because this dialog is its listener.
        if (this.getDialog().isShowing()) {
            dismissDialog();
        }
    }

    @SuppressLint("StringFormatMatches")
    private void updateRestrictText(CharSequence charSequence) {
        // Passes the current length and maxLength into the format resource and renders the result
        // as HTML; for example, 12 typed characters with a maximum of 100 pass 12 and 100.
        restrictView.setText(Html.fromHtml(getString(R.string.pubsh_share_restrict, charSequence.length(), maxLength)));
    }

    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // This does nothing until onCreateView has bound editText. mContext must be an Activity
        // because of the cast below, and a finishing activity skips the dismissal.
        if (editText != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
            }
            if (!((Activity) mContext).isFinishing()) {
                try {
                    // Dismissing while allowing state loss avoids the exception thrown after state
                    // is saved; any other failure is printed and ignored.
                    super.dismissAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits a removal of this fragment before super.show adds it under the given tag. Both
        // transactions are queued, with the removal first.
        manager.beginTransaction().remove(this).commit();
        super.show(manager, tag);
    }
}
