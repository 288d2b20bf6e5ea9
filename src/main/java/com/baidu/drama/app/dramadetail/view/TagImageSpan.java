/*
 * Draws a text chip in place of the characters it covers: a drawable background with bold black
 * 12dip text centred on it. The constructor measures the text and fixes the chip width at the text
 * width plus 16dip. It sizes the drawable 6dip narrower than that and 3dip taller than the text.
 * getSize reports that width to the text layout and draw paints the background and text, centred
 * vertically in the line. resetSize drops the width to zero, which also stops drawing.
 */
package com.baidu.drama.app.dramadetail.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.baidu.drama.Application;
import com.baidu.drama.infrastructure.utils.DisplayUtils;

public class TagImageSpan extends ImageSpan {

    /**
     * 绘制的文字
     **/
    private String text;

    /**
     * 文字画笔
     **/
    private Paint paint;

    /**
     * 字符宽度
     **/
    private float textWidth;

    /**
     * 背景宽度
     **/
    private int size;

    public TagImageSpan(String text, Drawable drawable) {
        super(drawable);
        this.text = text;
        this.paint = new TextPaint();
        this.paint.setColor(Color.BLACK);
        this.paint.setAntiAlias(true);
        this.paint.setFakeBoldText(true);
        this.paint.setTextSize(DisplayUtils.dip2px(com.baidu.drama.Application.getInstance(), 12));
        // 给 bg 的宽度设置一个值，一般设置为文字宽度 + 左右间距
        this.size = (int) paint.measureText(this.text) + DisplayUtils.dip2px(com.baidu.drama.Application.getInstance(), 16);
        // 文字高度
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Measured with the same 12dip bold paint used in draw, so the horizontal centring matches
        // what is painted.
        this.textWidth = paint.measureText(text);
        float textHeight = metrics.descent - metrics.ascent;

        // 设置 bg 的边界
        drawable.setBounds(0, 0, size - DisplayUtils.dip2px(com.baidu.drama.Application.getInstance(), 6), (int) textHeight + DisplayUtils.dip2px(com.baidu.drama.Application.getInstance(), 3));
    }

    /**
     * Width of the whole chip including padding, read by DramaTagTextView to add up the total tag
     * width.
     */
    public int getSize() {
        return size;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Empty text takes no room in the line.
        if (TextUtils.isEmpty(this.text)) {
            return 0;
        }
        // 设置 bg 的宽度
        return size;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // A chip reset to zero size is skipped entirely.
        if (this.paint == null || TextUtils.isEmpty(this.text) || size <= 0) {
            return;
        }
        // 拿到 bg 的图片
        Drawable background = getDrawable();
        // Bounds were fixed in the constructor, so their top and left are 0.
        Rect imageBounds = background.getBounds();
        Paint.FontMetricsInt fontMetrics = this.paint.getFontMetricsInt();
        // bg 在行内垂直居中时顶部的位置
        int transY = ((bottom - top) - imageBounds.bottom) / 2 + top;
        // 文字在 bg 中 x 轴居中
        float startX = ((imageBounds.right - imageBounds.left) - textWidth) / 2;
        // 文字在 bg 中 y 轴居中
        int startY = ((imageBounds.bottom - imageBounds.top) - fontMetrics.bottom - fontMetrics.top) / 2;
        // save and restore keep the translate from shifting the text drawn after this span.
        canvas.save();
        // 移动画笔起点
        canvas.translate(x, transY);
        // 绘制 bg
        background.draw(canvas);
        // 绘制文字
        canvas.drawText(this.text, startX, startY, this.paint);
        canvas.restore();
    }

    /**
     * Zero size makes getSize return 0 and makes draw return early.
     */
    public void resetSize() {
        this.size = 0;
    }

}
