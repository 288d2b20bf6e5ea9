/*
 * An edit text that hands the back key to a listener before the input method sees it, and that
 * pastes clipboard text as emoji-rendered spans. On paste it inserts the spans itself, swaps the
 * clipboard to a single space so the normal paste inserts only that space, then removes the space
 * on the next message loop and puts the original clipboard text back.
 */
package com.baidu.drama.infrastructure.widget.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.baidu.haokan.base.utils.system.clipboard.ClipboardHelper;
import com.pridatec.emoji.EmojiSpanBuilder;

public class PublishEditText extends AppCompatEditText {
    private BackListener backListener;

    private ClipboardHelper clipboard = ClipboardHelper.getInstance(getContext());
    /**
     * Clipboard text taken by the last paste; restoreClipboard writes it back.
     */
    private String pastedText;

    public PublishEditText(Context context) {
        super(context);
    }

    public PublishEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public interface BackListener {
        void onBackPressed(AppCompatEditText editText);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back is consumed only when a listener is set; otherwise it falls through to the default
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != backListener) {
                backListener.onBackPressed(this);
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Insert the clipboard text with emoji spans and let the system paste a placeholder space instead
        if (id == android.R.id.paste) {
            CharSequence sequence = clipboard.getText();
            if (sequence != null) {
                pastedText = sequence.toString();
                // The clipboard now holds a single space, so the super call at the end pastes one
                // character right after the inserted spans.
                clipboard.setText(" ");
                final SpannableString content = EmojiSpanBuilder.getInstance().buildSpannable(getContext(), pastedText, this);
                final int start = getSelectionStart();
                final Editable editable = getEditableText();
                // Only a non-empty span text is inserted and followed by the cleanup and restore
                // step.
                if (!TextUtils.isEmpty(content)) {
                    editable.insert(start, content);
                    // Remove the pasted placeholder space and restore the clipboard afterwards
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // This runs after the system paste, so the caret sits just past the
                            // pasted space, and deleting one character before it removes that
                            // space. At position 0 the range is empty and nothing is removed.
                            int start = getSelectionStart();
                            editable.delete(start < 1 ? 0 : start - 1, start);
                            restoreClipboard();
                        }
                    });
                }
            }
        }
        return super.onTextContextMenuItem(id);
    }

    public void restoreClipboard() {
        clipboard.setText(pastedText);
    }
}
