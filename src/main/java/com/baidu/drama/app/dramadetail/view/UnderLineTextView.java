/*
 * Text view that paints a filled band behind the lower part of its first line, as a highlight
 * under the text. The band's color, and its height as a fraction of the line height, can be
 * changed after creation. Each setter repaints the view.
 */
package com.baidu.drama.app.dramadetail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 *分集文本下划线
 */

public class UnderLineTextView extends AppCompatTextView {
    // 画笔
    private Paint underlinePaint;
    // 下划线颜色
    private int underlineColor;
    // 下划线矩形
    private RectF underlineRect;
    // 下划线高度占行高的比例
    private float lineHeightRatio;

    public UnderLineTextView(Context context) {
        this(context, null);
    }

    public UnderLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnderLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        underlineColor = 0xB300ECBF;
        underlineRect = new RectF();

        underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        underlinePaint.setStyle(Paint.Style.FILL);
        underlinePaint.setColor(underlineColor);

        lineHeightRatio = 0.4f;
        // Leaves out the font's extra top and bottom padding, so the first line's bounds, and with
        // them the band, sit closer to the glyphs.
        setIncludeFontPadding(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = new Rect();
        getLineBounds(0, rect);
        underlineRect.left = rect.left;
        underlineRect.right = rect.right;
        underlineRect.bottom = rect.bottom;
        // The top sits a fraction of the line height above the bottom. For example, a line from 0
        // to 50 with ratio 0.4 gives top 30, a 20px band.
        underlineRect.top = rect.bottom - (rect.bottom - rect.top) * lineHeightRatio;
        // Drawn before super.onDraw, so the text is painted over the band. Zero corner radii make
        // it a plain rectangle.
        canvas.drawRoundRect(underlineRect, 0, 0, underlinePaint);
        super.onDraw(canvas);
    }

    public int getUnderLineColor() {
        return underlineColor;
    }

    public void setUnderLineColor(int underLineColor) {
        this.underlineColor = underLineColor;
        underlinePaint.setColor(underLineColor);
        invalidate();
    }

    public float getLineHeightRatio() {
        return lineHeightRatio;
    }

    public void setLineHeightRatio(float lineHeightRatio) {
        // Values above 1 are ignored and the current ratio is kept, so the band never rises above
        // the line's top.
        if (lineHeightRatio <= 1) {
            this.lineHeightRatio = lineHeightRatio;
            invalidate();
        }
    }

}
