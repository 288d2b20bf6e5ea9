/*
 * A `FanleSeekBar` with two changes. It turns off a linked `PagerController`'s interaction while a
 * finger is down or moving, and turns it back on for every other touch action. It also accepts
 * touches in a band that reaches 500 px above and below its hit rectangle, moving them onto the
 * bar's center line so a drag near the bar still seeks.
 */
package com.baidu.drama.app.detail.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.minivideo.widget.pager.PagerController;

public class OptimizeSeekBar extends FanleSeekBar {
    /**
     * Optional; while it is null, touches are only passed on to the superclass.
     */
    private PagerController secondaryActionLinkage;

    public OptimizeSeekBar(Context context) {
        this(context, null);
    }

    public OptimizeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptimizeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSecondaryActionLinkage(PagerController secondaryActionLinkage) {
        this.secondaryActionLinkage = secondaryActionLinkage;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 按下和移动时关闭联动，其余事件恢复
        boolean dragging = false;
        // Only `DOWN` and `MOVE` set `dragging`; `UP`, `CANCEL` and anything else leave it false.
        // The action is not masked, so multi-touch pointer actions fall to `default` and also turn
        // the linkage back on.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }

        if (secondaryActionLinkage != null) {
            // Runs on every dispatched event, so the pager's state follows the latest touch
            // action.
            secondaryActionLinkage.setInteractionEnabled(!dragging);
        }

        return super.dispatchTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect hitRect = new Rect();
        // The band test in the next line accepts any `Y` from 500 px above the rectangle's top to
        // 500 px below its bottom.
        getHitRect(hitRect);
        // 扩大点击范围
        if (event.getY() >= hitRect.top - 500 && event.getY() <= hitRect.bottom + 500) {
            // The forwarded event is pinned to the rectangle's vertical center, and `x` is clamped
            // to 0..width. For example, with left 20 and width 600, a touch at x 700 becomes 680
            // and is clamped to 600.
            float y = hitRect.top + hitRect.height() / 2;
            float x = event.getX() - hitRect.left;
            if (x < 0) {
                x = 0;
            } else if (x > hitRect.width()) {
                x = hitRect.width();
            }
            // Builds a new event that keeps the original times, action and meta state but uses the
            // remapped coordinates.
            MotionEvent transformedEvent = MotionEvent.obtain(
                    event.getDownTime(),
                    event.getEventTime(),
                    event.getAction(),
                    x,
                    y,
                    event.getMetaState()
            );
            return super.onTouchEvent(transformedEvent);
        }
        // Touches outside the band reach the superclass unchanged.
        return super.onTouchEvent(event);
    }
}
