package com.baidu.drama.app.my.userinfoedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

/**
 * The mask over the image being cropped: the view is dimmed except for a square hole, a circle or
 * a rectangle, centred and horizontalPadding in from each side, with a white border around it.
 */
public class ClipView extends View {

    public enum ClipType {
        CIRCLE, RECTANGLE
    }

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ClipType clipType = ClipType.CIRCLE;
    private float horizontalPadding;

    public ClipView(Context context) {
        super(context);
        // The hole is cleared from the mask, which needs a layer of its own.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        maskPaint.setColor(Color.parseColor("#99000000"));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setClipType(ClipType clipType) {
        this.clipType = clipType;
        invalidate();
    }

    public void setClipBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setmHorizontalPadding(float horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        invalidate();
    }

    /**
     * The hole in this view's coordinates.
     */
    public Rect getClipRect() {
        int left = Math.round(horizontalPadding);
        int size = getWidth() - 2 * left;
        int top = (getHeight() - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = getClipRect();
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        if (clipType == ClipType.CIRCLE) {
            float radius = rect.width() / 2f;
            canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), radius, clearPaint);
            canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), radius, borderPaint);
        } else {
            canvas.drawRect(rect, clearPaint);
            canvas.drawRect(rect, borderPaint);
        }
    }
}
