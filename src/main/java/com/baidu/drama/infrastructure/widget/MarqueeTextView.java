/*
 * A single-line text view that scrolls its text as an endless marquee; every constructor applies
 * the same settings, and isFocused always reports true.
 */
package com.baidu.drama.infrastructure.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {
    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine();
        setFocusable(true);
        // -1 means the marquee repeats without limit.
        setMarqueeRepeatLimit(-1);
    }

    /**
     * TextView runs a marquee only while the view reports focus, so returning true removes that
     * condition.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
