/*
 * Takes over downward drags from its children when the list inside is at the top and reports each
 * takeover to a ScrollDownListener. The owner must keep isListTop current through setIsListTop.
 * Taps and upward drags are never intercepted.
 */
package com.pridatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class CommentTouchView extends RelativeLayout {
    private Context mContext;

    private float lastTouchY = 0f;
    private float touchSlop;
    private boolean isListTop = false;

    private ScrollDownListener scrollDownListener;

    public CommentTouchView(Context context) {
        super(context);
        init(context);
    }

    public CommentTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommentTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        ViewConfiguration vc = ViewConfiguration.get(mContext);
        // The threshold is three times the system touch slop; for example, a scaled slop of 8 px
        // means a downward drag must pass 24 px.
        touchSlop = vc.getScaledTouchSlop() * 3;
    }

    public void setIsListTop(boolean top) {
        this.isListTop = top;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY(); // 记录手指的起始位置
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the DOWN point or from the last intercepted point.
                float delta = event.getY() - lastTouchY; // 计算移动偏移量
                if (delta < 0) { //向上滑动
                    //向上滑动不拦截
                    return false;
                } else if (delta > 0) { //向下滑动
                    if (Math.abs(delta) > touchSlop && isListTop) {
                        // 这里在向下滑动的时候，不断的修改起始手指的位置，这样处理是为了确保向下滑动的时候，delta一定能够保持在大于0的条件下。
                        lastTouchY = event.getY();

                        if (scrollDownListener != null) {
                            scrollDownListener.onScrollDown();
                        }
                        // Returning true makes the framework send the rest of this gesture to this
                        // view and cancel it for the child.
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        // Everything else, including downward drags within the threshold or while the list is not
        // at the top, stays with the children.
        return false;
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnSrollDownListener(ScrollDownListener listener) {
        scrollDownListener = listener;
    }

    public interface ScrollDownListener {
        void onScrollDown();
    }
}
