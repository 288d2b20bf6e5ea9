/*
 * Wires an emoji grid to a text field. Item clicks on a grid backed by
 * EmotionBagLayout.EmotionGridAdapter either pass the chosen emoji to OnEmojiSelectListener or,
 * for the last cell, send a delete key to the EditText. A long press on that last cell starts
 * deleteRunnable, which keeps sending delete keys until it is removed from the EditText's queue.
 * The single shared instance holds the EditText, the listener and the isDeleting flag that all
 * three returned listeners read, so setEditText must be called before any delete action. onDismiss
 * drops all of this, including the instance itself.
 */
package com.pridatec.emoji;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baidu.xray.agent.instrument.XrayTraceInstrument;

public class EmojiInputHelper {
    /**
     * Overwritten on every getInstance call, not only the first, and cleared by onDismiss.
     */
    private static Context appContext;
    private static EmojiInputHelper instance;
    private EditText editText;
    private OnEmojiSelectListener listener;
    /**
     * Set by a long press on the delete cell; the click that follows that long press checks it and
     * stops the repeat instead of deleting once more.
     */
    private boolean isDeleting;
    /**
     * Reposts itself after each delete, so it fires every 60 ms until removeCallbacks on the same
     * EditText cancels it, as stopDeleteRepeat and the delete-cell click do.
     */
    private Runnable deleteRunnable = new Runnable() {
        @Override
        public void run() {
            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            editText.postDelayed(deleteRunnable, 60);
        }
    };

    /**
     * Double-checked creation: only the first caller builds the instance, but every call replaces
     * appContext. After onDismiss sets instance to null, the next call builds a fresh helper with
     * no EditText or listener.
     */
    public static EmojiInputHelper getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            synchronized (EmojiInputHelper.class) {
                if (instance == null) {
                    instance = new EmojiInputHelper();
                }
            }
        }
        return instance;
    }

    public void setListener(OnEmojiSelectListener listener) {
        this.listener = listener;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every exit path, including the early return below, calls
                // exitAdapterViewOnItemClick, so each enter is paired with an exit.
                XrayTraceInstrument.enterAdapterViewOnItemClick(this, parent, view, position, id);
                Adapter adapter = parent.getAdapter();
                // Clicks on grids with any other adapter are ignored.
                if (adapter instanceof EmotionBagLayout.EmotionGridAdapter) {
                    EmotionBagLayout.EmotionGridAdapter emotionGridAdapter = (EmotionBagLayout.EmotionGridAdapter) adapter;
                    if (editText == null) {
                        XrayTraceInstrument.exitAdapterViewOnItemClick();
                        return;
                    }
                    // The last cell is the delete button: with a count of 21, position 20 deletes
                    // and positions 0 to 19 are emoji.
                    if (position == emotionGridAdapter.getCount() - 1) {// 如果点击了最后一个回退按钮,则调用删除键事件
                        // The long-click listener returns false, so releasing a long press also
                        // delivers this click; with isDeleting set, the click only stops the
                        // repeat and removes no extra character.
                        if (isDeleting) {
                            editText.removeCallbacks(deleteRunnable);
                            isDeleting = false;
                        } else {
                            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        }
                    } else {  // 如果点击了表情,则通知监听器
                        // Nothing is sent if there is no listener or getEmotion returns null for
                        // this position.
                        String emojiValue = emotionGridAdapter.getEmotion(position);

                        if (listener != null && emojiValue != null) {
                            listener.onEmojiSelected(emojiValue, 1);
                        }
                    }

                }
                XrayTraceInstrument.exitAdapterViewOnItemClick();
            }
        };
    }

    public AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                if (adapter instanceof EmotionBagLayout.EmotionGridAdapter) {
                    EmotionBagLayout.EmotionGridAdapter emotionGridAdapter = (EmotionBagLayout.EmotionGridAdapter) adapter;
                    // Only the delete cell starts repeating; long presses elsewhere do nothing.
                    if (position == emotionGridAdapter.getCount() - 1) {// 长按最后一个回退按钮,则连续删除
                        isDeleting = true;
                        // post runs the first delete on a later turn of the message loop, and each
                        // run then reposts itself.
                        editText.post(deleteRunnable);
                    }

                }
                // Not consuming the long press lets the item click still fire on release, which
                // ends the repeat.
                return false;
            }
        };
    }

    /**
     * ACTION_DOWN clears isDeleting, so a fresh tap on the delete cell deletes exactly once.
     * ACTION_UP or ACTION_CANCEL cancels deleteRunnable. Returning false leaves touch handling to
     * the view, so its clicks and long presses still happen.
     */
    public View.OnTouchListener getTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isDeleting = false;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        stopDeleteRepeat();
                        break;
                }
                return false;
            }
        };
    }


    /**
     * Does nothing without an EditText, and leaves isDeleting unchanged.
     */
    public void stopDeleteRepeat() {
        if (editText != null) {
            editText.removeCallbacks(deleteRunnable);
        }
    }

    public interface OnEmojiSelectListener {
        void onEmojiSelected(String value, int expressionType);

    }

    /**
     * Stops the repeat before dropping editText, because removeCallbacks needs the view the
     * runnable was posted to.
     */
    public void onDismiss() {
        stopDeleteRepeat();
        if (editText != null && editText instanceof HKCommentEditText) {
            ((HKCommentEditText) editText).setBackListener(null);
        }
        editText = null;
        appContext = null;
        instance = null;
        listener = null;
    }
}
