/*
 * Image span that adds horizontal margins around its drawable and centres it vertically on the
 * text line.
 */
package com.baidu.drama.app.detail.danmaku.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class MarginImageSpan extends ImageSpan {

    private int mMarginLeft;
    private int mMarginRight;


    public MarginImageSpan(Drawable drawable, int left, int right) {
        super(drawable);
        this.mMarginLeft = left;
        this.mMarginRight = right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        /*
         * Center the drawable vertically between the font's ascent and descent
         * around the baseline.
         */
        float transX = mMarginLeft + x;
        // With y 100, ascent -30 and descent 8 the text middle is 89; a 40-pixel-tall image then
        // starts at 69 and spans 69 to 109.
        int transY = (fmPaint.descent + y + y + fmPaint.ascent) / 2 - drawable.getBounds().bottom / 2;
        canvas.save();
        // Shifts the origin so the drawable, bounded from 0, lands after the left margin; restore
        // undoes the shift for later spans.
        canvas.translate(transX, transY);

        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // Reserves both margins in the line width, e.g. 8 + 40 + 6 = 54 pixels for a 40-wide
        // image.
        return mMarginLeft + super.getSize(paint, text, start, end, fontMetricsInt) + mMarginRight;
    }
}
