package com.baidu.barrage.core;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.barrage.model.Barrage;
import com.baidu.barrage.model.BarrageClick;
import com.baidu.barrage.model.android.ClickedBarrage;

/**
 * Turns taps on the barrage view into clicks. A touch that starts on a clickable barrage belongs to
 * the view and ends in onBarrageClick; any other touch is reported through onViewClick and, unless
 * the listener takes it, goes on to the views below.
 */
public class BarrageTouch {

    /**
     * Return true to take the click.
     */
    public interface ClickListener {

        boolean onBarrageClick(BarrageClick click);

        boolean onViewClick(BarrageTouch touch);
    }

    private final BarrageRenderer renderer;
    private final int touchSlop;
    private ClickListener listener;
    private float xOffset;
    private float yOffset;
    private Barrage pressed;
    private float downX;
    private float downY;

    public BarrageTouch(View view, BarrageRenderer renderer) {
        this.renderer = renderer;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    public void setClickListener(ClickListener listener, float xOffset, float yOffset) {
        this.listener = listener;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pressed = renderer.findBarrage(downX, downY, xOffset, yOffset);
                if (pressed == null) {
                    return listener.onViewClick(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressed != null && (Math.abs(event.getX() - downX) > touchSlop
                        || Math.abs(event.getY() - downY) > touchSlop)) {
                    pressed = null;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressed != null) {
                    ClickedBarrage click = new ClickedBarrage();
                    click.setBarrage(pressed);
                    pressed = null;
                    listener.onBarrageClick(click);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressed = null;
                return true;
            default:
                return true;
        }
    }
}
