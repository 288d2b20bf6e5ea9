/*
 * Reads and writes plain text on the system clipboard through one shared instance. The instance
 * holds the application context, taken from whichever context first calls getInstance, and asks it
 * for the ClipboardManager on each read or write.
 */
package com.baidu.haokan.base.utils.system.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Plain-text access to the system clipboard.
 */
public class ClipboardHelper {
    private static volatile ClipboardHelper instance;

    private final Context context;

    private ClipboardHelper(Context context) {
        this.context = context;
    }

    public static ClipboardHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ClipboardHelper.class) {
                // The second null check inside the lock keeps two threads that both saw null from
                // creating two instances; volatile makes the finished instance visible to other
                // threads.
                if (instance == null) {
                    instance = new ClipboardHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private ClipboardManager manager() {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * The text of the clipboard's first item, or null when the clipboard holds nothing.
     */
    public CharSequence getText() {
        ClipboardManager manager = manager();
        if (manager == null || !manager.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // coerceToText also turns an item holding a URI or an intent into text.
        return clip.getItemAt(0).coerceToText(context);
    }

    public void setText(CharSequence text) {
        ClipboardManager manager = manager();
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
