// Stand-in for MagicIndicator's UIUtil (net.lucode.hackware, not served): unit and screen helpers,
// and the text bounds of a tab that the navigator and badges lay out against.
package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.view.View;
import android.widget.TextView;

public final class UIUtil {

    private UIUtil() {
    }

    public static int dip2px(Context context, double dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The bounds of a view's text in the view's own coordinates: the laid-out line for a
     * TextView, the padded area for any other view.
     */
    public static Rect contentBounds(View view) {
        Rect rect = new Rect(view.getPaddingLeft(), view.getPaddingTop(),
                view.getWidth() - view.getPaddingRight(), view.getHeight() - view.getPaddingBottom());
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Layout layout = textView.getLayout();
            if (layout != null && layout.getLineCount() > 0) {
                int left = textView.getTotalPaddingLeft();
                int top = textView.getTotalPaddingTop();
                rect.set(left + (int) layout.getLineLeft(0), top + layout.getLineTop(0),
                        left + (int) layout.getLineRight(0), top + layout.getLineBottom(layout.getLineCount() - 1));
            }
        }
        return rect;
    }
}
