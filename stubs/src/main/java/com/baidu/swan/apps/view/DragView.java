// Stand-in for the mini-app engine's drag-to-close frame (com.baidu.swan, not served): its content
// follows a vertical drag; let go past a third of its height it closes, else it springs back.
package com.baidu.swan.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DragView extends FrameLayout {

    public interface OnCloseListener {
        void onClose();

        void onDragTouch(MotionEvent event);

        /** The content moved; offsetY is 0 when it is back in place. */
        void onDragOffsetChanged(int offsetY);
    }

    private final int touchSlop;
    private OnCloseListener listener;
    private float downX;
    private float downY;
    private boolean dragging;

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getRawX() - downX);
                float dy = Math.abs(event.getRawY() - downY);
                if (dy > touchSlop && dy > dx * 2) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            listener.onDragTouch(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveContent((int) (event.getRawY() - downY));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && Math.abs(event.getRawY() - downY) > getHeight() / 3f && listener != null) {
                    listener.onClose();
                } else {
                    moveContent(0);
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveContent(int offsetY) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationY(offsetY);
        }
        if (listener != null) {
            listener.onDragOffsetChanged(offsetY);
        }
    }
}
