/*
 * A label-style button that sets its own background, a translucent text color and the
 * continue-watching text when constructed, and can paint that text with a left-to-right gradient.
 * Each onDraw first calls applyGradient so the shader spans the current text width, then lets the
 * superclass draw. The gradient is applied only when both color fields hold something other than
 * -1, and initView sets both to -1.
 */
package com.baidu.drama.app.my.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.baidu.mv.drama.R;

public class ContinueWatchBtn extends AppCompatTextView {

    private int backgroundRes;
    private int textColorRes;
    private int gradientStartColor;
    private int gradientEndColor;


    public ContinueWatchBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContinueWatchBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        this.backgroundRes = R.drawable.bg_button_without_zhui;

        this.textColorRes = R.color.color_b3ffffff;

        // -1 marks a gradient color as unset; applyGradient treats these fields as color resource
        // ids and passes them to getColor.
        this.gradientStartColor = -1;
        this.gradientEndColor = -1;

        setBackgroundResource(backgroundRes);
        setTextColor(getResources().getColor(textColorRes));
        setText(getResources().getString(R.string.continue_watch_drama));
    }

    private void applyGradient() {
        if (gradientStartColor != -1 && gradientEndColor != -1) {
            LinearGradient linearGradient =
                    new LinearGradient(0, 0, getTextWidth(), 0, getResources().getColor(gradientStartColor),
                            getResources().getColor(gradientEndColor), Shader.TileMode.CLAMP);
            getPaint().setShader(linearGradient);
        }
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        applyGradient();
        super.onDraw(canvas);
    }

    public float getTextWidth() {
        return getPaint().measureText(getText().toString());
    }
}
