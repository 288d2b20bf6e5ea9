/*
 * Paints a filled band behind the lower part of the first line of text, then draws the text over
 * it. The band's height is lineHeightRatio of that line's height and its color comes from
 * underLinePaint. Both setters repaint the view.
 */
package com.pridatec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CommentUnderLineTextView extends AppCompatTextView {

    // 下划线颜色
    private int underLineColor;

    // 下划线矩形
    private RectF underLineRect;

    // 下划线画笔
    private Paint underLinePaint;

    // 下划线占字体高度的比例
    private float lineHeightRatio;

    public CommentUnderLineTextView(Context context) {
        this(context, null);
    }

    public CommentUnderLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentUnderLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化相关参数
     *
     * @param context
     */
    private void init(Context context) {
        underLineColor = 0xB300ECBF;
        underLineRect = new RectF();
        underLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        underLinePaint.setStyle(Paint.Style.FILL);
        underLinePaint.setColor(underLineColor);
        lineHeightRatio =  0.4f;

        setIncludeFontPadding(false); // 去掉顶部空白
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 通过当前Layout获取第一行的范围
        Rect bound = new Rect();
        getLineBounds(0, bound);

        // 获取下划线的矩形
        underLineRect.left = bound.left;
        underLineRect.right = bound.right;
        underLineRect.bottom = bound.bottom;
        // top sits a share of the line height above the bottom. For example, a line from 0 to
        // 50 px with ratio 0.4 gives top 30 and a band 20 px tall, whatever the top padding.
        underLineRect.top = bound.bottom - (bound.bottom - bound.top) * lineHeightRatio;

        // 绘制下划线
        canvas.drawRoundRect(underLineRect, 0, 0, underLinePaint);

        // Drawn after the band so the text lies on top of it.
        super.onDraw(canvas);
    }

    public int getUnderLineColor() {
        return underLineColor;
    }

    public void setUnderLineColor(int color) {
        this.underLineColor = color;
        // Keeps the field and the paint in step, then invalidates so the new color shows.
        underLinePaint.setColor(color);

        invalidate();
    }

    public float getLineHeightRatio() {
        return lineHeightRatio;
    }

    public void setLineHeightRatio(float ratio) {
        // Ratios above 1 are ignored and keep the old ratio, while 1 fills the whole line.
        if (ratio <= 1.0f) {
            this.lineHeightRatio = ratio;

            invalidate();
        }
    }
}
