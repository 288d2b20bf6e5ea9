/*
 * Makes ClickableSpans in a TextView respond to taps by mapping the touch point to a character
 * offset and clicking the span there on ACTION_UP. getInstance creates one shared instance, which
 * keeps no per-view state.
 */
package com.pridatec.ui;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class LinkTouchListener implements View.OnTouchListener {
    private static LinkTouchListener instance;

    public static LinkTouchListener getInstance() {
        if (instance == null) {
            instance = new LinkTouchListener();
        }
        return instance;
    }

    @Override
    public boolean onTouch(View widget, MotionEvent event) {
        TextView textView = (TextView) widget;
        CharSequence text = textView.getText();

        // Wrapping lets getSpans run whatever CharSequence type the TextView holds.
        Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);

        boolean ret = false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_CANCEL) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts to layout coordinates: x 50, with 16 px total left padding and scrollX 0,
            // gives 34.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A tap past a short line's end would map to its last character; −1 matches no span.
            if ((x < layout.getLineLeft(line))
                    || (x > layout.getLineRight(line))) {
                off = -1;
            }

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                // Consuming ACTION_DOWN keeps the gesture's ACTION_UP coming here, where only the
                // first span found is clicked.
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(textView);
                    ret = true;
                } else if (action == MotionEvent.ACTION_DOWN) {
                    ret = true;
                }
            }
        }

        return ret;
    }

}
