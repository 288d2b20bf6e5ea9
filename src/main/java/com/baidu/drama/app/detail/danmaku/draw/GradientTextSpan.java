/*
 * Replaces a text range with the same characters drawn in a horizontal two-colour gradient sized
 * to the measured text width.
 */
package com.baidu.drama.app.detail.danmaku.draw;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.style.ReplacementSpan;

public class GradientTextSpan extends ReplacementSpan {

    private int mSize;
    private int startColor;
    private int endColor;

    public GradientTextSpan(int start, int end) {
        this.startColor = start;
        this.endColor = end;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Cached because draw needs the width for the gradient's end point, so draw relies on
        // getSize having run first for this span.
        mSize = (int) paint.measureText(text, start, end);
        return mSize;
    }



    /**
     * For x 10 and a measured width of 40, the colours run from 10 to 50 and repeat beyond that
     * range.
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The gradient starts at x, where the text is drawn. The shader stays set on the passed paint
        // after drawing.
        LinearGradient shader = new LinearGradient(x, 0, x + mSize, 0, startColor, endColor, Shader.TileMode.REPEAT);
        paint.setShader(shader);
        canvas.drawText(text, start, end, x, y, paint);
    }
}
