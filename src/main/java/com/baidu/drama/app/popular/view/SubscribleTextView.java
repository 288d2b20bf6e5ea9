/*
 * Text view that can paint its label with a horizontal two-color linear gradient spanning the text
 * width. setTextColor stores two color resource ids and applies the gradient. updateGradient
 * rebuilds it from the current text, and clearGradient removes the shader so the plain text color
 * shows.
 */
package com.baidu.drama.app.popular.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * desc: 追剧文字自定义描述
 */

public class SubscribleTextView extends AppCompatTextView {

    private int startColor;
    private int endColor;

    public SubscribleTextView(Context context) {
        this(context, null);
    }

    public SubscribleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubscribleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // -1 marks a color as unset; while either is -1, updateGradient leaves the current shader
        // in place.
        startColor = -1;
        endColor = -1;
    }

    public void setTextColor(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        updateGradient();
    }

    public void updateGradient() {
        if (startColor != -1 && endColor != -1) {
            // The gradient runs from x 0 to the measured text width and is clamped beyond it; for
            // a 120 px label the end color is reached at 120 px. It must be rebuilt whenever the
            // text changes.
            LinearGradient mLinearGradient = new LinearGradient(0, 0, getTextWidth(), 0, getResources().getColor(startColor), getResources().getColor(endColor), Shader.TileMode.CLAMP);
            getPaint().setShader(mLinearGradient);
        }
        invalidate();
    }

    public void clearGradient() {
        getPaint().setShader(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public float getTextWidth() {
        Paint mPaint = getPaint();
        // Measured with the current paint, so any text size or typeface change must happen before
        // updateGradient.
        return mPaint.measureText(getText().toString());
    }

}
