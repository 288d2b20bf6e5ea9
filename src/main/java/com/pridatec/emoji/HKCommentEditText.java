/*
 * Comment edit box that passes the back key to a listener before the keyboard handles it, and
 * pastes clipboard text with emoji keys already turned into image spans. The paste path swaps the
 * clipboard for a single space and lets the normal paste insert that space. A posted task then
 * deletes the space and puts the original clipboard text back through restoreText.
 */
package com.pridatec.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.baidu.haokan.base.utils.system.clipboard.ClipboardHelper;

public class HKCommentEditText extends AppCompatEditText {

    private ClipboardHelper clipboard;

    private OnBackListener backListener;

    public HKCommentEditText(Context context) {
        super(context);
        clipboard = ClipboardHelper.getInstance(context);
    }

    public HKCommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipboard = ClipboardHelper.getInstance(getContext());
    }

    public HKCommentEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clipboard = ClipboardHelper.getInstance(getContext());
    }

    public void setBackListener(OnBackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back is consumed on key down only when a listener is set; otherwise the key goes to the
        // normal handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK && backListener != null) {
                backListener.onBack(this);
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Holds the last pasted clipboard text between the paste and its posted restore.
     */
    private String pastedText;

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            final CharSequence text = clipboard.getText();
            // With no clipboard text, the paste falls through to the normal handling untouched.
            if (text != null) {
                pastedText = text.toString();
                clipboard.setText(" ");
                SpannableString spannable = EmojiSpanBuilder.getInstance().buildSpannable(getContext(), pastedText, this);
                int selectionStart = this.getSelectionStart();
                final Editable editable = this.getEditableText();
                // Example: with "ab" and the cursor at 2, pasting "[x]" inserts the spanned text
                // and the super call adds the space after it. The posted task removes that space,
                // leaving "ab[x]".
                editable.insert(selectionStart, spannable);

                this.post(new Runnable() {
                    @Override
                    public void run() {
                        int selection = getSelectionStart();
                        if (selection > 0) {
                            editable.delete(selection - 1, selection);
                        }
                        restoreText();
                    }
                });
            }
        }
        return super.onTextContextMenuItem(id);
    }

    public void restoreText() {
        clipboard.setText(pastedText);
    }

    public interface OnBackListener {
        void onBack(EditText editText);
    }

}
